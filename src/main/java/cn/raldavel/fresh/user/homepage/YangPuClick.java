/*
 * For "CHANNEL_YANGPU" links, opens BrandsMuseumActivity without extras, so the link value is not
 * used. Other types go to next when one is set.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Intent;
import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.BrandsMuseumActivity;

public class YangPuClick implements HomeClickProcessor {

    private HomeClickProcessor next;

    public YangPuClick(HomeClickProcessor next){
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        // ChannelClick runs earlier in the chain but matches only the exact "CHANNEL", so these
        // links still reach this step.
        if(link.getLinkType().equals("CHANNEL_YANGPU")){
            Intent intent = new Intent(view.getContext(), BrandsMuseumActivity.class);
            view.getContext().startActivity(intent);
        }else{
            if(next != null)
                next.process(link, view);
        }
    }
}
