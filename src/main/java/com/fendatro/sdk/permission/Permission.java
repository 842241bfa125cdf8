/*
 * Immutable result for one runtime permission: its name, whether it is granted, and whether the
 * rationale flag is set. Permissions hands instances to PermissionsObserver.onNext.
 */
package com.fendatro.sdk.permission;

public class Permission {
	public final String name;//权限名
	public final boolean granted; //是否通过
	public final boolean shouldShowRequestPermissionRationale;

	/**
	 * The rationale flag defaults to false.
	 */
	public Permission(String name, boolean granted) {
		this(name, granted, false);
	}

	public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
		this.name = name;
		this.granted = granted;
		this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
	}

	@Override public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Permission that = (Permission) o;

		if (granted != that.granted) return false;
		if (shouldShowRequestPermissionRationale != that.shouldShowRequestPermissionRationale) return false;
		// name is dereferenced here and in hashCode, so a null name throws NullPointerException.
		return name.equals(that.name);

	}

	@Override public int hashCode() {
		// Mixes the same three fields that equals compares, so equal objects get equal hash codes.
		int result = name.hashCode();
		result = 31 * result + (granted ? 1 : 0);
		result = 31 * result + (shouldShowRequestPermissionRationale ? 1 : 0);
		return result;
	}

	@Override public String toString() {
		return "Permission{" +
				"name='" + name + '\'' +
				", granted=" + granted +
				", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale +
				'}';
	}
}
