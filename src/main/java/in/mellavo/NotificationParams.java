/*
 * Collects the content and resource ids for one custom app notification and turns them into the
 * two RemoteViews layouts a notification can show. The constructor fills in defaults: the
 * game-name title, the logo large icon, the small icon, the play-now call-to-action image and the
 * generic layouts. Setters then override any of them. generateBigView and generateSmallView read
 * the fields only when called, so every setter must run before the views are built.
 */
package in.mellavo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.widget.RemoteViews;

import in.mellavo.wordtripsearch.R;

class NotificationParams {
	
	Context			context;
	Resources		resources;

	int 	notifType;
	String	notifTrackingName;
	String	title;
	String	message;

	/**
	 * Decoded once in the constructor. It is replaced either by a ready Bitmap or by decoding a
	 * drawable id through the stored Resources.
	 */
	Bitmap		largeIcon;

	/**
	 * Drawable ids for the shared image slots of both layouts. background and iconResource, like
	 * the two text images, stay 0 unless their setter is called, while ctaIcon starts with a
	 * default.
	 */
	int 	background;
	int 	iconResource;
	int 	smallTextImage;
	int 	largeTextImage;
	int 	ctaIcon;


	/**
	 * Read by callers through the getter. Neither view builder uses it, nor the title, message or
	 * large icon.
	 */
	int 	smallIconResource;
	int 	bigViewResource;
	int 	smallViewResource;

	
	public NotificationParams(Context context){
		this.context = context;
		this.resources = context.getResources();

		this.title = context.getResources().getString(R.string.game_name);
		this.largeIcon = BitmapFactory.decodeResource(resources, R.drawable.notif_wordlogo);
		this.smallIconResource = R.mipmap.icon_notif;
		this.ctaIcon = R.drawable.notif_cta_play_now;

		this.bigViewResource = R.layout.generic_notif_large;
		this.smallViewResource = R.layout.generic_notif_small;

		// From Android 12 (API 31) on, a separate small layout is chosen. Calling
		// setSmallViewResource afterwards replaces this choice on every version.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S){
			this.smallViewResource = R.layout.generic_notif_small_android12;
		}
	}

	public String getNotifTrackingName() {
		return notifTrackingName;
	}

	public void setNotifTrackingName(String notifTrackingName) {
		this.notifTrackingName = notifTrackingName;
	}

	public int getNotifType() {
		return notifType;
	}

	public void setNotifType(int notifType) {
		this.notifType = notifType;
	}

	public Bitmap getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(Bitmap largeIcon) {
		this.largeIcon = largeIcon;
	}
	public void setLargeIcon(int largeIconResourceId) {
		this.largeIcon = BitmapFactory.decodeResource(resources, largeIconResourceId);
	}

	public int getSmallIconResource() {
		return smallIconResource;
	}

	public void setSmallIconResource(int smallIconResource) {
		this.smallIconResource = smallIconResource;
	}

	public void setCTAIcon(int CTAIcon) {
		this.ctaIcon = CTAIcon;
	}

	public void setIconResource(int iconResource) {
		this.iconResource = iconResource;
	}

	public void setLargeTextImage(int largeTextImage) {
		this.largeTextImage = largeTextImage;
	}

	public void setSmallTextImage(int smallTextImage) {
		this.smallTextImage = smallTextImage;
	}

	public void setBackground(int background) {
		this.background = background;
	}


	public void setBigViewResource(int bigViewResource) {
		this.bigViewResource = bigViewResource;
	}


	public void setSmallViewResource(int smallViewResource) {
		this.smallViewResource = smallViewResource;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Each call builds a new RemoteViews from the app's own package, so the chosen layout must
	 * contain the four notif_large ids targeted below.
	 */
	public RemoteViews generateBigView(){
		RemoteViews bigView = new RemoteViews(context.getPackageName(), bigViewResource);
		bigView.setImageViewResource(R.id.notif_large_bg, background);
		bigView.setImageViewResource(R.id.notif_large_icon, iconResource);
		bigView.setImageViewResource(R.id.notif_large_text, largeTextImage);
		bigView.setImageViewResource(R.id.notif_large_cta, ctaIcon);
		return bigView;
	}

	/**
	 * Works like the big view but uses the notif_small ids and smallTextImage in place of
	 * largeTextImage. The background, icon and call-to-action images are shared by both views.
	 */
	public RemoteViews generateSmallView(){
		RemoteViews smallView = new RemoteViews(context.getPackageName(), smallViewResource);
		smallView.setImageViewResource(R.id.notif_small_bg, background);
		smallView.setImageViewResource(R.id.notif_small_icon, iconResource);
		smallView.setImageViewResource(R.id.notif_small_text, smallTextImage);
		smallView.setImageViewResource(R.id.notif_small_cta, ctaIcon);
		return smallView;
	}
}
