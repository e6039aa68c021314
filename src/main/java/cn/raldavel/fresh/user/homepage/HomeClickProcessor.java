/*
 * One step in the home-page click chain, acting on a tapped link.
 */
package cn.raldavel.fresh.user.homepage;

import android.view.View;

import cn.raldavel.fresh.common.entity.Homelink;

public interface HomeClickProcessor {

    public void process(Homelink link, View view);
}
