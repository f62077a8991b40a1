/*
 * Builds product rows from a vector of products for one distribution profile. On every getView
 * call it reads the profile's switches from the app parameters: wishlist, social and email
 * sharing, product code and prices. It shows or hides each control to match and routes every
 * button and image tap, with the row's product, to the listener set through
 * setOnClickProductsListListener. The product's wishlist quantity drives both the remove button's
 * enabled state and a count badge kept on the row as its tag. The preview media is looked up
 * locally and shown as a scaled image, a play placeholder or a not-found image.
 */
package com.belsaro.gcatalog.android.gui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsaro.android.lib.gui.widget.badge.BadgeView;
import com.belsaro.android.lib.util.BitmapUtil;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.app.AppWishlist;
import com.belsaro.gcatalog.android.gui.listener.OnClickProductsListListener;
import com.belsaro.gcatalog.android.model.DistributionProfiles;
import com.belsaro.gcatalog.android.model.Products;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * 
 * Caricamento dinamico della lista dei prodotti 
 *
 */
public class ProductsListAdapter extends BaseAdapter{

	/**
	 * Passed as the requested height and width when a preview image is decoded from its file path.
	 */
	private static final int IMG_DETAIL_HEIGHT = 300;
	private static final int IMG_DETAIL_WIDTH = 300;

	private Context ctx = null;
	private LayoutInflater inflater = null;
	private Vector<Products> vProducts = null;
	private DistributionProfiles profile = null;
	private OnClickProductsListListener clickListener = null;
	/**
	 * Uses the default locale's symbols and always prints two decimals; in an English locale
	 * 1234.5 becomes 1,234.50.
	 */
	private DecimalFormat priceFormatter = new DecimalFormat("###,###.00");
	
	public ProductsListAdapter(Context ctx, Vector<Products> vProducts, DistributionProfiles profile){
		this.ctx = ctx;
		this.vProducts = vProducts;
		this.profile = profile;
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	

	public void setOnClickProductsListListener( OnClickProductsListListener clickListener ){
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// Reads the vector on each call, so the count always matches the vector's current size.
		return vProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The switches are read for each row rather than cached, so a change to the profile
		// settings shows the next time a row is drawn.
		final boolean wishListEnable 	= AppParams.getInstance().isProfileEnableWishlist( profile.getId() );
		final boolean socialShareEnable = AppParams.getInstance().isProfileEnableSocialShare( profile.getId() );
		final boolean emailShareEnable 	= AppParams.getInstance().isProfileEnableEmailShare( profile.getId() );
		final boolean productCodeEnable = AppParams.getInstance().isProfileEnableViewCode( profile.getId() );
		final boolean viewPriceEnable 	= AppParams.getInstance().isProfileEnableViewPrices( profile.getId() );
		
		LinearLayout mainLayout = null;
		
		if (convertView != null){
			mainLayout = (LinearLayout) convertView;
			
		} else {

			mainLayout = (LinearLayout) inflater.inflate( R.layout.panel_list_product_detail, null);
		}

		// Final so that the click listeners created below can capture this row's product; a
		// recycled row gets new listeners that replace those of its previous product.
		final Products prod = vProducts.get( position );
		int qtaWishlist = AppWishlist.getInstance().getQtaOfProduct( prod );
		
		ImageButton btnAddWishlist = ((ImageButton) mainLayout.findViewById(R.id.btnAddWishlist));
		// Each control is first made visible and then hidden when its switch is off, so its state
		// never depends on what the recycled row showed before.
		btnAddWishlist.setVisibility(View.VISIBLE);
		if (!wishListEnable)
			btnAddWishlist.setVisibility(View.GONE);
		
		btnAddWishlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are dropped while no listener is set.
				if (clickListener != null){
					clickListener.onClickAddWishlist(v, prod);
				}
			}
		});
		
		ImageButton btnRemWishlist = ((ImageButton) mainLayout.findViewById(R.id.btnRemWishlist));
		btnRemWishlist.setVisibility(View.VISIBLE);
		if (!wishListEnable)
			btnRemWishlist.setVisibility(View.GONE);
		
		// The remove button is disabled when the product has no units in the wishlist.
		btnRemWishlist.setEnabled( qtaWishlist > 0 );
		btnRemWishlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null){
					clickListener.onClickRemWishlist(v, prod);
				}
			}
		});
		
		ImageView imgProduct = ((ImageView) mainLayout.findViewById(R.id.imgProduct));
		imgProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null){
					clickListener.onClickImage(v, prod);
				}

			}
		});
		
		ImageView btnFacebook = ((ImageView) mainLayout.findViewById(R.id.imgBtnFacebook));
		btnFacebook.setVisibility(View.VISIBLE);
		if (!socialShareEnable)
			btnFacebook.setVisibility(View.GONE);
		
		btnFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null){
					clickListener.onClickFacebookShare(v, prod);
				}
			}
		});
		
		ImageView btnTwitter = ((ImageView) mainLayout.findViewById(R.id.imgBtnTwitter));
		btnTwitter.setVisibility(View.VISIBLE);
		if (!socialShareEnable)
			btnTwitter.setVisibility(View.GONE);
		
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null){
					clickListener.onClickTwitterShare(v, prod);
				}
			}
		});

		ImageView btnEmail = ((ImageView) mainLayout.findViewById(R.id.imgBtnMail));
		btnEmail.setVisibility(View.VISIBLE);
		if (!emailShareEnable)
			btnEmail.setVisibility(View.GONE);
		
		btnEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (clickListener != null){
					clickListener.onClickEmailShare(v, prod);
				}
			}
		});
		
		BadgeView badge = null;
		// The badge is attached to the product image once, when the row is first built, and kept
		// as the row's tag so recycled rows reuse it instead of stacking new ones.
		if (mainLayout.getTag() == null) {
			badge = new BadgeView(ctx , imgProduct);
			mainLayout.setTag( badge );
			
		} else {
			badge = (BadgeView) mainLayout.getTag();
		}

		// Example: 3 units in the wishlist show a badge reading 3, and zero hides the badge.
		if (qtaWishlist > 0) {
			badge.setText( String.valueOf(qtaWishlist) );
			badge.show();
			
		} else {
			badge.hide();
		}
		
		TextView txtTitle = (TextView) mainLayout.findViewById(R.id.txtDetailTitle);
		TextView txtCode = (TextView) mainLayout.findViewById(R.id.txtDetailCode);
		TextView txtDescription = (TextView) mainLayout.findViewById(R.id.txtDetailDescription);
		TextView txtPrice = (TextView) mainLayout.findViewById(R.id.txtDetailPrice);
		TextView txtPriceSpecs = (TextView) mainLayout.findViewById(R.id.txtDetailPriceSpecs);

		txtCode.setVisibility(View.VISIBLE);
		if(!productCodeEnable)
			txtCode.setVisibility(View.GONE);
		
		txtTitle.setText(prod.getName());
		txtCode.setText(ctx.getResources().getString(R.string.product_detail_cod) + " " + prod.getCode());
		txtDescription.setText(Html.fromHtml(prod.getDescription_short()));

		// INVISIBLE rather than GONE keeps the space the price fields take in the layout.
		if (viewPriceEnable) {

			// A price of zero or less is treated as no price.
			if (prod.getPrice() > 0) {

				txtPrice.setVisibility(View.VISIBLE);
				txtPriceSpecs.setVisibility(View.VISIBLE);

				txtPriceSpecs.setText(AppParams.getInstance().getProfilePriceSpecs(profile.getId()));
				txtPrice.setText(priceFormatter.format(prod.getPrice()));

			} else {
				txtPrice.setVisibility(View.INVISIBLE);
				txtPriceSpecs.setVisibility(View.INVISIBLE);
			}

		} else {
			txtPrice.setVisibility(View.INVISIBLE);
			txtPriceSpecs.setVisibility(View.INVISIBLE);
		}
			
		ResourcesDownloader rd = new ResourcesDownloader(ctx, AppParams.getInstance().getServerResourcesUrl());
		// The preview path comes from the product's context id and product id: context 4 and
		// product 12 give contexts/4/product_12_preview.jpg.
		Uri resourceUri = rd.getLocalMedia("contexts/" + prod.getContext_id() + "/product_" + prod.getId() + "_preview.jpg");
		if  (resourceUri != null){

			int mediaType = ResourcesDownloader.getResourceType(resourceUri);

			// An image is decoded from the file path at up to 300×300. A video gets the play
			// placeholder. Any other type leaves the image view unchanged.
			switch (mediaType) {

			case ResourcesDownloader.TYPE_IMG:
				imgProduct.setImageBitmap(BitmapUtil.decodeSampledBitmapFromPath(resourceUri.getEncodedPath(), IMG_DETAIL_WIDTH, IMG_DETAIL_HEIGHT));
				break;

			case ResourcesDownloader.TYPE_VIDEO: 
				imgProduct.setImageDrawable(ctx.getResources().getDrawable(R.drawable.thumb_play));
				break;

			default:
				break;
			}
			

		} else {
			imgProduct.setImageResource(R.drawable.product_detail_image_not_found);
		}
		
		return mainLayout;
	}

}
