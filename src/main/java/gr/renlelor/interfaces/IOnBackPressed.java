/*
 * Declares a single back-press hook that returns a boolean to its caller.
 */
package gr.renlelor.interfaces;

public interface IOnBackPressed {
    boolean onBackPressed();
}
