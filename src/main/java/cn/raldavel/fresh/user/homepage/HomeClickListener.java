/*
 * Turns a tap on a home-page view into a Homelink and hands it to a chain of HomeClickProcessor
 * steps, each of which handles one link type or passes the link on.
 */
package cn.raldavel.fresh.user.homepage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.HomeImage;
import cn.raldavel.fresh.common.entity.Homelink;
import cn.raldavel.fresh.user.image.SmartImageView;

public class HomeClickListener implements View.OnClickListener {

    private HomeClickProcessor processor = new OpenUrlProcessor(null);

    public HomeClickListener(){
        // Each step wraps the chain built so far, so a link is tried by NullClick first and by
        // OpenUrlProcessor last, and OpenUrlProcessor's null next ends the chain.
        processor = new ProductDetailProcessor(processor);
        processor = new ProductListClick(processor);
        processor = new ShopIdClick(processor);
        processor = new ShopListClick(processor);
        processor = new YangPuClick(processor);
        processor = new ChannelClick(processor);
        processor = new SpecialPrice(processor);

        processor = new NullClick(processor);
    }

    @Override
    public void onClick(View v) {
        System.out.println(">>>>>>>>>>>> onClick " + v);
        // HomeView and HomeTextView are tested before their ImageView and TextView bases, which
        // would otherwise catch them.
        if(v instanceof HomeView){
            HomeView hv = (HomeView)v;
            HomeImage hi = hv.getHomeImage();
            Homelink link = hi.getHomeLink();
            processor.process(link, hv);
        }else if(v instanceof HomeTextView){
            HomeTextView hv = (HomeTextView)v;
            Homelink link = hv.getHomeLink();
            processor.process(link, hv);
        }else if(v instanceof SmartImageView){
            SmartImageView hv = (SmartImageView)v;
            Homelink link = hv.getHomelink();
            processor.process(link, hv);
        }else if(v instanceof ImageView){
            ImageView hv = (ImageView)v;
            // Plain views must carry a Homelink as their tag; any other object makes this cast
            // throw.
            Homelink link = (Homelink) hv.getTag();
            processor.process(link, v);
        }else if(v instanceof TextView){
            TextView hv = (TextView)v;
            Homelink link = (Homelink) hv.getTag();
            processor.process(link, v);
        }
    }
}
