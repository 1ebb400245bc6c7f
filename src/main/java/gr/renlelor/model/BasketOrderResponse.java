package gr.renlelor.model;

/**
 * The body of the basket order summary, which nothing reads yet.
 */
public class BasketOrderResponse {
}
