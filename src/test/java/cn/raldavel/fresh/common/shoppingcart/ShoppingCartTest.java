/*
 * Exercises ShoppingCart on the Robolectric application with cart lines built by line(). Each test
 * drives one rule through the cart's public calls and reads the result back. The rules are: one
 * shop at a time, quantities summed with a product's line replaced, lines saved without a user
 * taken over at login, and deletes by product and by user. Sums come back as "total_quantity"
 * strings and per-product reads as "quantity_productid".
 */
package cn.raldavel.fresh.common.shoppingcart;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.raldavel.fresh.common.ado.ShoppingCartEntity;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartTest {

    private final ShoppingCart cart = new ShoppingCart(RuntimeEnvironment.getApplication());

    /**
     * Builds one cart line with price and quantity as decimal strings, as the cart stores them,
     * and a name derived from the product id.
     */
    static ShoppingCartEntity line(long shop, long product, long user, String price, String qty) {
        ShoppingCartEntity e = new ShoppingCartEntity();
        e.setShopid(shop);
        e.setProductid(product);
        e.setUserid(user);
        e.setProductprice(price);
        e.setProductquantity(qty);
        e.setProductname("p" + product);
        return e;
    }

    @Test
    public void holdsOneShopAtATime() {
        cart.SaveShoppingCart(Arrays.asList(line(1, 10, 5, "2", "1"), line(2, 20, 5, "3", "1")));
        // Lines of shops 1 and 2 were saved together; checking against shop 2 is expected to drop
        // shop 1's line and keep shop 2's.
        cart.CheckShoppingCart(2);
        assertEquals(0, cart.GetShoppingCart(1, 5).size());
        assertEquals(1, cart.GetShoppingCart(2, 5).size());
    }

    @Test
    public void sumsQuantitiesAndReplacesAProductLine() {
        cart.SaveShoppingCart(Arrays.asList(line(1, 10, 5, "2.50", "2"), line(1, 11, 5, "3", "1")));
        // Saving product 11 again replaces its line rather than adding to it: the line count stays
        // 2 and its quantity becomes 1.5, not 2.5.
        cart.SaveShoppingCart(Arrays.asList(line(1, 11, 5, "3", "1.5")));
        assertEquals(2, cart.GetShoppingCart(1, 5).size());
        // Total is 2.50×2 + 3×1.5 = 5.00 + 4.50 = 9.50, and the quantity is 2 + 1.5 = 3.5.
        assertEquals("9.50_3.5", cart.GetShoppingCartProductSum(1, 5));
        assertEquals("1.5_11", cart.getShoppingCartQtyById(11));

        // Product 10 goes to quantity 4, so the total becomes 2.50×4 + 4.50 = 14.50 and the
        // quantity 4 + 1.5 = 5.5.
        cart.UpdateShoppingCart(line(1, 10, 5, "2.50", "4"));
        assertEquals("14.50_5.5", cart.GetShoppingCartProductSum(1, 5));
        assertEquals("0.00_0", cart.GetShoppingCartProductSum(2, 5));
    }

    @Test
    public void adoptsAnonymousLinesAtLogin() {
        // User id 0 marks a line saved before login; it stays hidden from user 9 until
        // UpdateShoppingCartUserID moves it over.
        cart.SaveShoppingCart(Arrays.asList(line(1, 10, 0, "2", "1")));
        assertEquals(0, cart.GetShoppingCart(1, 9).size());
        cart.UpdateShoppingCartUserID(9L);
        assertEquals(1, cart.GetShoppingCart(1, 9).size());
    }

    @Test
    public void deletesPerProductAndPerUser() {
        cart.SaveShoppingCart(Arrays.asList(line(1, 10, 5, "2", "1"), line(1, 11, 5, "2", "1"), line(1, 12, 0, "2", "1")));
        cart.deleteShoppingCart(10);
        // A removed product reads as the empty string, while product 11 still reads "1".
        assertEquals("", cart.CheckShoppingCartProduct(10));
        assertEquals("1", cart.CheckShoppingCartProduct(11));
        // Deleting for user 5 is expected to clear user 5's line and also product 12's line saved
        // under user 0; both then read "0_0".
        cart.deleteAllShopingCart(5L);
        assertEquals("0_0", cart.getShoppingCartQtyById(11));
        assertEquals("0_0", cart.getShoppingCartQtyById(12));
    }
}
