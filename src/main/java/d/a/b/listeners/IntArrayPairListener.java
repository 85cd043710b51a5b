/*
 * Single callback that receives two int arrays in one call.
 */
package d.a.b.listeners;

public interface IntArrayPairListener
{
    void onArraysChanged(int[] arr1, int[] arr2);
}
