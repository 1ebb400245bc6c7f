/*
 * An empty public class with no fields, methods or constructors.
 */
package gr.renlelor;

public class DataBindingInfo {
}
