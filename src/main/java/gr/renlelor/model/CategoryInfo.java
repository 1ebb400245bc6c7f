package gr.renlelor.model;

/**
 * The "category" object of a ShoppingCategory, which nothing reads yet.
 */
public class CategoryInfo {
}
