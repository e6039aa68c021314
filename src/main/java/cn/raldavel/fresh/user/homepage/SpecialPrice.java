/*
 * One link handler in a chain. It opens DaySaleActivity for links of type SPECIAL_PRICE, passing
 * the link value as the "templateName" extra, and passes every other link to the next handler.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.DaySaleActivity;

public class SpecialPrice implements HomeClickProcessor {
    private HomeClickProcessor next;

    public SpecialPrice(HomeClickProcessor next) {
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        // Because the literal is the argument of equals, a null link type throws. Any other type
        // requires next to be non-null.
        if (link.getLinkType().equals("SPECIAL_PRICE")) {
            Intent leftIntent = new Intent(view.getContext(), DaySaleActivity.class);
            Bundle ble = new Bundle();
            ble.putString("templateName", link.getLinkValue());
            leftIntent.putExtras(ble);
            view.getContext().startActivity(leftIntent);
        } else {
            next.process(link, view);
        }
    }
}
