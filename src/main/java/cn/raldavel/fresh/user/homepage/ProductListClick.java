/*
 * For "PRODUCT_LIST" links, opens NearbyGreensList with CheckKey fixed to "Greens" and the link
 * value as Greenstype. Other types go to next, and are dropped if there is none.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Intent;
import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.NearbyGreensList;

public class ProductListClick implements HomeClickProcessor {

    private HomeClickProcessor next;

    public ProductListClick(HomeClickProcessor next){
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        // Exact, case-sensitive match on the link type.
        if(link.getLinkType().equals("PRODUCT_LIST")){
            Intent inet = new Intent(view.getContext(),NearbyGreensList.class);
            inet.putExtra("CheckKey", "Greens");
            inet.putExtra("Greenstype", link.getLinkValue());
            view.getContext().startActivity(inet);
        }else{
            if(next != null)
                next.process(link, view);
        }
    }
}
