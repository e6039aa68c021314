/*
 * First step of the click chain: it stops silently on a null link or a null link type, and
 * otherwise forwards to next when one is set.
 */
package cn.raldavel.fresh.user.homepage;

import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;

public class NullClick implements HomeClickProcessor {

    private HomeClickProcessor next;

    public NullClick(HomeClickProcessor next){
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        if(!(link == null || link.getLinkType() == null))
            if(next != null)
                next.process(link, view);
    }
}
