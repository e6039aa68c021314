/*
 * Shows the details of one shop, identified by the long "ShopId" extra of the launching intent,
 * and wires the screen's buttons. onCreate sets click handlers for back, comments, dial and exit,
 * gets the ShopService, then calls bindShopDetile, which asks the service for the shop. The
 * success callback fills in name, hours, satisfaction counts, fees, phone and notice, and up to
 * two comments, delegating to helper methods for star rows, the collapsible notice and the rounded
 * shop image. The notice's expanded state lives in the temp field, and the image helper reuses a
 * shared loader.
 */
package cn.raldavel.fresh.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldavel.fresh.common.entity.ShopDetail;
import cn.raldavel.fresh.common.service.BussinessCallBack;
import cn.raldavel.fresh.common.service.ServiceUtils;
import cn.raldavel.fresh.common.service.shop.ShopService;
import cn.raldavel.fresh.common.utils.ImageUtils;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoader.ImageCallback;
import cn.raldavel.fresh.common.utils.img2.AsyncImageLoaderFactory;
import cn.raldavel.fresh.user.image.ImageManager;

import com.lidroid.xutils.http.ResponseInfo;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class ShopDatileMainActivity extends Activity {

	/**
	 * Service used by bindShopDetile; it must be assigned before that call, which onCreate does.
	 */
	private ShopService shopsvc;
	private Context context;
	/**
	 * Notice expand state toggled by the notice click handler: 0 means collapsed (two lines, down
	 * icon) and 1 means expanded (ten lines, up icon).
	 */
	private int temp = 0;
	private long shopId;
	/**
	 * Static, so these are shared by every instance of this activity; SetImgVliew reassigns both
	 * on each call.
	 */
	private static AsyncImageLoader imageLoader;
	private static Drawable defaultDrawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_shop_datile_main);
		// getLong returns 0 when the key is absent from the extras, and that 0 would then be sent
		// as the shop id.
		shopId = this.getIntent().getExtras().getLong("ShopId");
		findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tvTitle)).setText("店铺详情");
		// Opens the full comment list for the same shop by passing shopId on under the same
		// "ShopId" key.
		findViewById(R.id.layoutExamine).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent inet = new Intent(ShopDatileMainActivity.this,
								AllCommentActivity.class);
						inet.putExtra("ShopId", shopId);
						startActivity(inet);
					}
				});
		findViewById(R.id.btnGo).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Reads the phone number from the view at click time, so it dials whatever
		// bindShopDetile's callback last wrote there, or the layout's initial text before the
		// response arrives.
		findViewById(R.id.imagePhone).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView textphone = (TextView) findViewById(R.id.textPhone);
				String tempPhone = "tel:" + textphone.getText().toString();
				// ACTION_DIAL only opens the dialer with the number filled in; the user still has
				// to place the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse(tempPhone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		shopsvc = ServiceUtils.getService(context, ShopService.class);
		// Runs after the handlers and the service are set up, because the request's callback
		// writes into views that the handlers read.
		bindShopDetile();

	}

	/**
	 * Looks up every target view once and captures them as finals, so the asynchronous callback
	 * can write into them when the shop detail arrives.
	 */
	private void bindShopDetile() {
		final TextView textShopName = (TextView) findViewById(R.id.textShopName);

		final TextView textShowTime = (TextView) findViewById(R.id.textShowTime);
		final TextView textGoodStar = (TextView) findViewById(R.id.textGood);
		final TextView textYb = (TextView) findViewById(R.id.textYb);
		final TextView textNomy = (TextView) findViewById(R.id.textNoMy);
		final TextView textAddress = (TextView) findViewById(R.id.textAddress);
		final TextView textShowfee = (TextView) findViewById(R.id.textShowFee);
		final TextView textQsFee = (TextView) findViewById(R.id.textQsFee);
		final TextView textUname = (TextView) findViewById(R.id.textUserName);
		final TextView textPlTime = (TextView) findViewById(R.id.textPlTime);
		final TextView textSatisfaction = (TextView) findViewById(R.id.textSatisfaction);
		final TextView textCoutent = (TextView) findViewById(R.id.textCoutent);
		final TextView textCaiName = (TextView) findViewById(R.id.textCaiName);
		final TextView textUserNameTO = (TextView) findViewById(R.id.textUserNameTO);
		final TextView textPlTimeTO = (TextView) findViewById(R.id.textPlTimeTO);
		final TextView textPlStarTo = (TextView) findViewById(R.id.textPlStarTo);
		final TextView textCoutentTO = (TextView) findViewById(R.id.textCoutentTO);
		final TextView textCaiNameTo = (TextView) findViewById(R.id.textCaiNameTo);
		final LinearLayout lypl1 = (LinearLayout) findViewById(R.id.LayoutPl1);
		final LinearLayout lypl2 = (LinearLayout) findViewById(R.id.laypl2);
		final LinearLayout layZan = (LinearLayout) findViewById(R.id.layZan);
		final LinearLayout laytCoutent = (LinearLayout) findViewById(R.id.laytCoutent);
		final LinearLayout Layzan1 = (LinearLayout) findViewById(R.id.Layzan1);
		final LinearLayout LayCoutent1 = (LinearLayout) findViewById(R.id.LayCoutent1);
		final TextView textphone = (TextView) findViewById(R.id.textPhone);

		// The request is asynchronous. Only onSuccess updates the screen; on failure the views
		// keep their layout defaults.
		shopsvc.getShopDetileById(shopId,
				new BussinessCallBack<ShopDetail>() {


                    @Override
                    public void onSuccess(ResponseInfo<ShopDetail> response) {
                        String tempName = "";
                        String tempNameTo = "";
                        // Formats each comment's date as year-month-day only, dropping the time.
                        DateFormat dformat = new SimpleDateFormat("yyyy-MM-dd");
                        textShopName.setText(response.result.getName());
                        SetImgVliew(response.result.getImgUrl());
                        // Rounds the rating to one decimal so it matches setShopStar's string
                        // cases: for example 3.46 becomes "3.5" and 4 becomes "4.0", while 3.44
                        // becomes "3.4", which falls to the default case.
                        setShopStar(response.result.getStar().setScale(1,BigDecimal.ROUND_HALF_UP).toString());
                        // Keeps only the hour and minute parts of each opening time, so "08:30:00"
                        // to "21:00:00" shows as "08:30-21:00". Each time needs at least one
                        // colon.
                        textShowTime.setText(response.result.getOpeningStart()
                                .split(":")[0]
                                + ":"
                                + response.result.getOpeningStart()
                                .split(":")[1]
                                + "-"
                                + response.result.getOpeningEnd()
                                .split(":")[0]
                                + ":"
                                + response.result.getOpeningEnd()
                                .split(":")[1]);
                        textGoodStar.setText("非常满意("
                                + response.result.getVerySatisfied() + ")");
                        textYb.setText("一般("
                                + response.result.getGeneralSatisfied() + ")");
                        textNomy.setText("不满意("
                                + response.result.getDissatisfied() + ")");
                        textAddress.setText(response.result.getAddress());
                        textShowfee.setText("￥"
                                + response.result.getDeliveryFee());
                        textQsFee.setText(response.result.getDeliveryLimitFee()
                                + "元起送");
                        textphone.setText(response.result.getContactPhone());
                        // The notice is cut and made collapsible in setShopTipMsg rather than set
                        // directly here.
                        setShopTipMsg(response.result.getNotice());
                        // With no comments, every comment block is hidden and only LayCoutent1
                        // stays visible.
                        if (response.result.getComments() == null
                                || response.result.getComments().size() <= 0) {
                            lypl1.setVisibility(View.GONE);
                            lypl2.setVisibility(View.GONE);
                            layZan.setVisibility(View.GONE);
                            Layzan1.setVisibility(View.GONE);
                            laytCoutent.setVisibility(View.GONE);
                            LayCoutent1.setVisibility(View.VISIBLE);

                        } else {
                            // Exactly one comment fills only the first block. With two or more,
                            // the else branch fills both blocks from indexes 0 and 1 and ignores
                            // the rest.
                            if (response.result.getComments().size() == 1) {
                                lypl1.setVisibility(lypl1.VISIBLE);
                                lypl2.setVisibility(lypl2.GONE);
                                layZan.setVisibility(layZan.GONE);
                                // Layzan1 starts hidden here and is shown below only if the
                                // comment lists products.
                                Layzan1.setVisibility(Layzan1.GONE);
                                laytCoutent.setVisibility(laytCoutent.GONE);
                                LayCoutent1.setVisibility(LayCoutent1.VISIBLE);
                                textUname.setText(response.result.getComments()
                                        .get(0).getCommentUser());
                                textPlTime.setText(dformat.format(response.result.getComments().get(0).getCommentDate()));
                                textSatisfaction.setText(response.result.getComments().get(0).getSatisfied());
                                textCoutent.setText(response.result.getComments().get(0).getComment());
                                setCommentStar(response.result.getComments().get(0)
                                        .getStar(), 1);
                                // Joins the product names with a full-width comma and a trailing
                                // separator, for example ["A","B"] gives "A，B，".
                                if (response.result.getComments().get(0).getProducts() != null && response.result.getComments().get(0).getProducts().size() > 0) {
                                    for (int i = 0; i < response.result.getComments().get(0).getProducts().size(); i++) {
                                        tempName = tempName
                                                + response.result.getComments().get(0)
                                                .getProducts().get(i)
                                                + "，";
                                    }
                                }
                                // Dropping the last character removes the trailing separator, so
                                // "A，B，" displays as "A，B".
                                if (tempName.length() > 0) {
                                    Layzan1.setVisibility(Layzan1.VISIBLE);
                                    textCaiName.setText(tempName.subSequence(0,
                                            tempName.length() - 1));
                                }
                            } else {
                                lypl1.setVisibility(lypl1.VISIBLE);
                                lypl2.setVisibility(lypl2.VISIBLE);
                                layZan.setVisibility(layZan.VISIBLE);
                                Layzan1.setVisibility(Layzan1.VISIBLE);
                                laytCoutent.setVisibility(laytCoutent.VISIBLE);
                                // In this branch every block starts visible and is then narrowed
                                // to INVISIBLE below when a comment has no products, which keeps
                                // its space in the layout.
                                LayCoutent1.setVisibility(LayCoutent1.VISIBLE);

                                textUname.setText(response.result.getComments()
                                        .get(0).getCommentUser());
                                textPlTime.setText(dformat.format(response.result.getComments().get(0).getCommentDate()));
                                textSatisfaction.setText(response.result.getComments().get(0).getSatisfied());
                                textCoutent.setText(response.result.getComments().get(0).getComment());
                                setCommentStar(response.result.getComments().get(0)
                                        .getStar(), 1);
                                if (response.result.getComments().get(0).getProducts() != null && response.result.getComments().get(0).getProducts().size() > 0) {
                                    for (int i = 0; i < response.result.getComments().get(0).getProducts().size(); i++) {
                                        tempName = tempName
                                                + response.result.getComments().get(0).getProducts().get(i) + "，";
                                    }
                                }
                                // tempName stays empty when the first comment lists no products.
                                if (tempName.equals("")) {
                                    Layzan1.setVisibility(Layzan1.INVISIBLE);
                                } else {
                                    textCaiName.setText(tempName.substring(0, tempName.length() - 1));
                                }
                                textUserNameTO.setText(response.result
                                        .getComments().get(1).getCommentUser());
                                textPlTimeTO.setText(dformat.format(response.result.getComments().get(1).getCommentDate()));
                                // caseVal 2 makes setCommentStar use the second comment's star
                                // views.
                                setCommentStar(response.result.getComments()
                                        .get(1).getStar(), 2);
                                textPlStarTo.setText(response.result.getComments().get(1).getSatisfied());
                                textCoutentTO.setText(response.result.getComments().get(1).getComment());
                                if (response.result.getComments().get(1).getProducts() != null && response.result.getComments().get(1).getProducts().size() > 0) {
                                    for (int i = 0; i < response.result.getComments().get(1).getProducts().size(); i++) {
                                        tempNameTo = tempNameTo
                                                + response.result.getComments().get(1)
                                                .getProducts().get(i)
                                                + "，";
                                    }
                                }
                                // Mirrors the first comment's product handling, but hides layZan
                                // for the second comment.
                                if (tempNameTo.equals("")) {
                                    layZan.setVisibility(View.INVISIBLE);
                                } else {
                                    textCaiNameTo.setText(tempNameTo.substring(0,
                                            tempNameTo.length() - 1));
                                }
                            }
                        }
                    }

					// Errors are ignored and nothing on screen changes.
					@Override
					public void onBussinessException(int errorCode,
							String errorMessage) {

					}
				});
	}

	/**
	 * Maps the one-decimal rating string to five star images in half-star steps from "1.0" to
	 * "5.0". Any other string, such as "0.0" or "3.4", takes the default and shows one full star.
	 */
	private void setShopStar(String strStar) {
		final ImageView imgSt1 = (ImageView) findViewById(R.id.imageStar1);

		final ImageView imgSt2 = (ImageView) findViewById(R.id.imageStar2);

		final ImageView imgSt3 = (ImageView) findViewById(R.id.imageStar3);

		final ImageView imgSt4 = (ImageView) findViewById(R.id.imageStar4);

		final ImageView imgSt5 = (ImageView) findViewById(R.id.imageStar5);
		// Switching on a String matches exact text, so "4.50" or "4" would not hit "4.5" or "4.0";
		// the caller's setScale(1) produces the matching form.
		switch (strStar) {
		case "1.0":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.staroff);
			imgSt3.setImageResource(R.drawable.staroff);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case "1.5":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star_half);
			imgSt3.setImageResource(R.drawable.staroff);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case "2.0":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.staroff);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case "2.5":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star_half);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case "3.0":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case "3.5":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star);
			imgSt4.setImageResource(R.drawable.star_half);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case "4.0":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star);
			imgSt4.setImageResource(R.drawable.star);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case "4.5":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star);
			imgSt4.setImageResource(R.drawable.star);
			imgSt5.setImageResource(R.drawable.star_half);
			break;
		case "5.0":
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star);
			imgSt4.setImageResource(R.drawable.star);
			imgSt5.setImageResource(R.drawable.star);
			break;
		// The default shows one lit star, unlike setCommentStar's default, which lights none.
		default:
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.staroff);
			imgSt3.setImageResource(R.drawable.staroff);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		}
	}

	/**
	 * Lights the first `star` of five images for an integer rating from 1 to 5. caseVal 1 selects
	 * the first comment's star views, and any other value selects the "TO" views of the second
	 * comment.
	 */
	private void setCommentStar(int star, int caseVal) {
		final ImageView imgSt1 = (ImageView) findViewById(caseVal == 1 ? R.id.imagePlStar1
				: R.id.imagePlStar1TO);
		final ImageView imgSt2 = (ImageView) findViewById(caseVal == 1 ? R.id.imagePlStar2
				: R.id.imagePlStar2TO);
		final ImageView imgSt3 = (ImageView) findViewById(caseVal == 1 ? R.id.imagePlStar3
				: R.id.imagePlStar3TO);
		final ImageView imgSt4 = (ImageView) findViewById(caseVal == 1 ? R.id.imagePlStar4
				: R.id.imagePlStar4TO);
		final ImageView imgSt5 = (ImageView) findViewById(caseVal == 1 ? R.id.imagePlStar5
				: R.id.imagePlStar5TO);
		switch (star) {
		case 1:
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.staroff);
			imgSt3.setImageResource(R.drawable.staroff);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case 2:
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.staroff);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case 3:
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case 4:
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star);
			imgSt4.setImageResource(R.drawable.star);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		case 5:
			imgSt1.setImageResource(R.drawable.star);
			imgSt2.setImageResource(R.drawable.star);
			imgSt3.setImageResource(R.drawable.star);
			imgSt4.setImageResource(R.drawable.star);
			imgSt5.setImageResource(R.drawable.star);
			break;
		// Values outside 1 to 5, such as 0, leave all five stars off.
		default:
			imgSt1.setImageResource(R.drawable.staroff);
			imgSt2.setImageResource(R.drawable.staroff);
			imgSt3.setImageResource(R.drawable.staroff);
			imgSt4.setImageResource(R.drawable.staroff);
			imgSt5.setImageResource(R.drawable.staroff);
			break;
		}
	}

	/**
	 * Shows the shop notice collapsed to at most 30 characters and two lines, and lets a tap
	 * toggle it. It hides the notice row when the text is null or empty.
	 */
	private void setShopTipMsg(String msg) {
		final TextView textTipMg = (TextView) findViewById(R.id.textTipMsg);
		// Keeps the untruncated notice for the click handler, because msg is shortened below.
		// Example: a 50-character notice shows its first 30 characters until tapped.
		String tempL = msg;
		if (msg != null && msg.length() > 30) {
			msg = msg.substring(0, 30).toString();
		}
		textTipMg.setText(msg);
		textTipMg.setMaxLines(2);
		final ImageView imgDown = (ImageView) findViewById(R.id.imageDown);
		LinearLayout lyTipMsg = (LinearLayout) findViewById(R.id.LayoutTipMsg);
		// The check runs after truncation, but truncation never empties a non-empty string, so
		// only null or "" hide the row. A hidden row gets no click listener.
		if (msg == null || msg.equals("")) {
			lyTipMsg.setVisibility(lyTipMsg.GONE);
		} else {
			lyTipMsg.setVisibility(lyTipMsg.VISIBLE);
			lyTipMsg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap flips temp and shows the full notice. In both states tempL is
					// shown, so after the first expand a collapse shows the full text limited to
					// two lines rather than the 30-character cut.
					if (temp == 0) {
						temp = 1;
						imgDown.setImageResource(R.drawable.up);
						textTipMg.setText(tempL);
						textTipMg.setMaxLines(10);
					} else {
						temp = 0;
						imgDown.setImageResource(R.drawable.down);
						textTipMg.setText(tempL);
						textTipMg.setMaxLines(2);
					}
				}
			});
		}
	}

	/**
	 * Loads the shop image asynchronously through the shared loader, showing a default drawable
	 * until it arrives, and then shows it with rounded corners.
	 */
	private void SetImgVliew(String imgUrl) {
		final ImageView imgShop = (ImageView) findViewById(R.id.imageShopDatile);
		// Derives the image URL to request from the original URL and the sizes 230 and 160. This
		// derived URL is both what is fetched and what is stored as the tag.
		imgUrl = ImageUtils.cutToAppoint(imgUrl, 230, 160);
		// The tag records which URL this view currently expects, so a late callback for another
		// URL is ignored by the check in imageLoaded.
		imgShop.setTag(imgUrl);
		defaultDrawable = this.context.getResources().getDrawable(
				R.drawable.pic468x468);
		imageLoader = AsyncImageLoaderFactory.getImageLoader(context);
		ImageCallback callback = new ImageCallback() {

			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageUrl.equals(imgShop.getTag())) {
					// Assumes the loader delivers a BitmapDrawable. The bitmap is passed through
					// ImageManager.fillet with these arguments, and the result is wrapped in a new
					// drawable.
					BitmapDrawable bitmapDrawable = (BitmapDrawable) imageDrawable;
					Bitmap bitmap = bitmapDrawable.getBitmap();
					BitmapDrawable bbb = new BitmapDrawable(
							ImageManager.fillet(347120, bitmap, 10));
					imgShop.setImageDrawable(bbb);
				}
			}
		};
		// The default drawable is handed to the loader, which receives the callback to run when
		// the image is loaded.
		imageLoader.loadDrawable(imgUrl, callback, defaultDrawable);
	}
}
