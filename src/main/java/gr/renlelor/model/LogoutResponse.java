/*
 * Has no fields or methods, so an instance carries no data.
 */
package gr.renlelor.model;

public class LogoutResponse {
}
