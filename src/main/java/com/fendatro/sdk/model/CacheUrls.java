/*
 * Plain holder for five nullable lists of domain strings. The setters store the list passed in and
 * the getters return that same list, so a caller that changes a returned list changes this object.
 * The two summary methods treat a null list exactly like an empty one, so callers can test or size
 * the whole set without checking each list for null.
 */
package com.fendatro.sdk.model;

import java.util.List;

/**
 * Cached domain lists that DoMain rotates through when the update request fails.
 */
public class CacheUrls {

    /**
     * Any of these lists may be null; only the two private helpers at the bottom guard against
     * that.
     */
    private List<String> cacheFaces;
    private List<String> cacheAdnotifys;
    private List<String> cacheBdlogss;
    private List<String> cacheImages;
    private List<String> cachePosters;

    public CacheUrls() {
    }

    public List<String> getCacheFaces() {
        return cacheFaces;
    }

    public void setCacheFaces(List<String> cacheFaces) {
        this.cacheFaces = cacheFaces;
    }

    public List<String> getCacheAdnotifys() {
        return cacheAdnotifys;
    }

    public void setCacheAdnotifys(List<String> cacheAdnotifys) {
        this.cacheAdnotifys = cacheAdnotifys;
    }

    public List<String> getCacheBdlogss() {
        return cacheBdlogss;
    }

    public void setCacheBdlogss(List<String> cacheBdlogss) {
        this.cacheBdlogss = cacheBdlogss;
    }

    public List<String> getCacheImages() {
        return cacheImages;
    }

    public void setCacheImages(List<String> cacheImages) {
        this.cacheImages = cacheImages;
    }

    public List<String> getCachePosters() {
        return cachePosters;
    }

    public void setCachePosters(List<String> cachePosters) {
        this.cachePosters = cachePosters;
    }

    /**
     * True when all five lists are null or empty.
     */
    public boolean isEmpty() {
        // The && chain stops at the first list that has an entry, so a single non-empty list makes
        // the result false.
        return isEmpty(cacheFaces) && isEmpty(cacheAdnotifys) && isEmpty(cacheBdlogss)
                && isEmpty(cacheImages) && isEmpty(cachePosters);
    }

    /**
     * Size of the longest list, i.e. how many retry indexes there are.
     */
    public int getSize() {
        // Example: sizes 3, null, 5, 0 and 2 give max(0,3,0,5,0,2) = 5; when all five are null or
        // empty the result is 0, the same case in which isEmpty() is true.
        int size = 0;
        size = Math.max(size, sizeOf(cacheFaces));
        size = Math.max(size, sizeOf(cacheAdnotifys));
        size = Math.max(size, sizeOf(cacheBdlogss));
        size = Math.max(size, sizeOf(cacheImages));
        size = Math.max(size, sizeOf(cachePosters));
        return size;
    }

    /**
     * Null counts as empty, so a list that was never set never throws here.
     */
    private static boolean isEmpty(List<String> list) {
        return list == null || list.isEmpty();
    }

    private static int sizeOf(List<String> list) {
        return list == null ? 0 : list.size();
    }
}
