/*
 * Opens OpenWebActivity with the link value as the "OpenUrl" extra when the link type is exactly
 * "URL". Other types go to next; with a null next, as HomeClickListener builds it, they are
 * dropped.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.OpenWebActivity;

public class OpenUrlProcessor implements HomeClickProcessor {

    private HomeClickProcessor next;

    public OpenUrlProcessor(HomeClickProcessor next){
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        // The match is case-sensitive.
        if(link.getLinkType().equals("URL")){
            System.out.println(">>>>>> 打开url" + link.getLinkValue());
            Context ctx = view.getContext();
            Intent inet = new Intent(view.getContext(),OpenWebActivity.class);
            inet.putExtra("OpenUrl", link.getLinkValue());
            ctx.startActivity(inet);
        }else{
            if(next != null)
                next.process(link, view);
        }
    }
}
