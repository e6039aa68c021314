/*
 * For "CHANNEL" links, opens CMHomeActivity with the link value in the "templateName" extra; any
 * other type goes to next.
 */
package cn.raldavel.fresh.user.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.CMHomeActivity;

public class ChannelClick implements HomeClickProcessor {

    private HomeClickProcessor next;

    public ChannelClick(HomeClickProcessor next){
        this.next = next;
    }

    @Override
    public void process(Homelink link, View view) {
        // The match is exact, so "CHANNEL_YANGPU" falls through to YangPuClick further down the
        // chain.
        if(link.getLinkType().equals("CHANNEL")){
            Intent leftIntent = new Intent(view.getContext(),CMHomeActivity.class);
            Bundle ble = new Bundle();
            ble.putString("templateName", link.getLinkValue());
            leftIntent.putExtras(ble);
            view.getContext().startActivity(leftIntent);
        }else{
            // This step requires a non-null next, because next is called here without a check.
            next.process(link, view);
        }
    }
}
