/*
 * Linear search that returns the first index of val in arr, or -1 when it is absent.
 */
package com.dratatix.ztv.utils;

public class IntArrayUtils {

    public static int indexOf(int[] arr, int val) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == val) {
                return i;
            }
        }
        return -1;
    }

}
