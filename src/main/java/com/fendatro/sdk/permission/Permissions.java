/*
 * Requests runtime permissions through a PermissionsFragment that is found by a fixed tag in the
 * given FragmentManager or added there on first use, so all Permissions objects on one Activity
 * share it. ensureEach reports each permission already granted or revoked through onNext. If
 * nothing new needs asking, it calls onGranted or onDenied and then onComplete itself; otherwise
 * it hands the new permissions to the fragment, on which the observer was registered first.
 */
package com.fendatro.sdk.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class Permissions {
	private static final String TAG = "tanwan";
	/**
	 * Assigned from an Activity in every case, but from a Fragment only on API 17 and later, where
	 * getChildFragmentManager exists.
	 */
	Lazy<PermissionsFragment> mPermissionsFragment;

	//从哪打开权限
	//Activity
	public Permissions(Activity activity) {
		mPermissionsFragment = getLazySingleton(activity.getFragmentManager());
	}
	//Fragment
	public Permissions(Fragment fragment) {
		if (isJellyBeanMR1()) {
			mPermissionsFragment = getLazySingleton(fragment.getChildFragmentManager());
		}
	}

	//判断并且获取对应的权限
	public void ensureEach(PermissionsObserver observer, String... permissions) {
		requestImplementation(observer, permissions);
	}

	//具体的获取权限的逻辑
	private void requestImplementation(PermissionsObserver observer, String... permissions) {
		// Below API 23 every permission was granted at install: reported as granted, as below.
		if (!isMarshMallow()) {
			for (String permission : permissions) {
				observer.onNext(new Permission(permission, true, false));
			}
			observer.onGranted();
			observer.onComplete("");
			return;
		}
		// A null or empty list on API 23 and up returns with no callback at all.
		if (permissions == null || permissions.length == 0) {
			return;
		}

		// Registered before any request so that the fragment holds the observer when it is asked.
		mPermissionsFragment.get().setOnPermissionCallback(observer);
		List<String> unrequestedPermissions = new ArrayList<>();
		boolean canOper = true;
		StringBuilder stringBuilder = new StringBuilder();
		//对于每一个permission检查
		for (String permission : permissions) {
			//在fragment打印日志
			mPermissionsFragment.get().log("Requesting permission " + permission);
			if (isGranted(permission)) {
				// Already granted, or we are not running on Marshmallow
				observer.onNext(new Permission(permission, true, false));
			} else {
				// Every permission not yet granted is appended, comma-separated, for onComplete.
				// Example: two denied permissions A and B give "A,B".
				if (stringBuilder.length() == 0) {
					stringBuilder.append(permission);
				} else {
					stringBuilder.append(",");
					stringBuilder.append(permission);
				}
				if (isRevoked(permission)) { //判断是否是权限被撤销
					// A revoked permission is reported as not granted and is never requested.
					mPermissionsFragment.get().log("Requesting permission isRevoked" + permission);
					canOper = false;
					observer.onNext(new Permission(permission, false, false));
					continue;
				} else if (!mPermissionsFragment.get().containsPermission(permission)) {
					// Request the permission if it's the first time.
					unrequestedPermissions.add(permission);
					// Recorded on the fragment. An ungranted permission already recorded there is
					// neither requested again nor granted, so it leads to onDenied.
					mPermissionsFragment.get().addPermission(permission);
				}
				canOper = false;
			}
		}
		//判断请求的权限列表是否为空，为空则直接发送回调
		if (unrequestedPermissions.isEmpty()) {
			// With nothing new to request, onGranted fires only if every permission was already
			// granted. Example: one granted and one revoked permission give onNext twice, then
			// onDenied, then onComplete with the revoked name.
			if (canOper) {
				observer.onGranted();
			}else {
				observer.onDenied();
			}
			observer.onComplete(stringBuilder.toString());
		} else {
			// No callback fires here; the outcome comes through the observer set on the fragment.
			String[] unrequestedPermissionsArray = unrequestedPermissions.toArray(new String[unrequestedPermissions.size()]);
			//请求关键代码
			requestPermissionsFromFragment(unrequestedPermissionsArray);
		}
	}
	//关键代码1
	//直接调用fragment的方法去获取权限
	private void requestPermissionsFromFragment(String[] permissions) {
		if (!isMarshMallow() || mPermissionsFragment == null) {
			return;
		}
		mPermissionsFragment.get().log("requestPermissionsFromFragment " + TextUtils.join(", ", permissions));
		mPermissionsFragment.get().requestPermissions(permissions);
	}
	//关键代码2
	//获得一个懒加载单例的PermissionsFragment的实例
	private Lazy<PermissionsFragment> getLazySingleton(final FragmentManager fragmentManager) {
		return new Lazy<PermissionsFragment>() {

			private PermissionsFragment permissionsFragment;

			@Override
			public synchronized PermissionsFragment get() {
				// synchronized get finds or creates the fragment once per Lazy and turns its
				// logging on.
				if (permissionsFragment == null) {
					permissionsFragment = getPermissionsFragment(fragmentManager);
					permissionsFragment.setLogging(true);
				}
				return permissionsFragment;
			}
		};
	}
	//关键代码2
	//根据fragment manager来获取PermissionsFragment，如果之前不存在就创建并添加到activity中
	private PermissionsFragment getPermissionsFragment(FragmentManager fragmentManager) {
		PermissionsFragment permissionsFragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
		boolean isNewInstance = permissionsFragment == null;
		if (isNewInstance) {
			permissionsFragment = new PermissionsFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction().add(permissionsFragment, TAG);
			// API 24 and up commits synchronously. Older versions commit and then flush pending
			// transactions, so either way the fragment is attached before it is used.
			if (isNougat()) {
				transaction.commitNowAllowingStateLoss();
			} else {
				transaction.commitAllowingStateLoss();
				fragmentManager.executePendingTransactions();
			}
		}
		return permissionsFragment;
	}
	//判断是否获取权限
	public boolean isGranted(String permission) {
		return !isMarshMallow() || mPermissionsFragment.get().isGranted(permission);
	}

	//判断是否是权限被撤销
	public boolean isRevoked(String permission) {
		return isMarshMallow() && mPermissionsFragment.get().isRevoked(permission);
	}

	boolean isMarshMallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	private boolean isNougat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}

	private boolean isJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * Used internally by {@link Permissions} to defer the creation of a value
	 * until an other class calls {@link #get()}.
	 */
  @FunctionalInterface
	public interface Lazy<V> {
		V get();
	}

}
