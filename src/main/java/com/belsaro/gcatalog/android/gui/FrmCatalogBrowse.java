package com.belsaro.gcatalog.android.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belsaro.android.lib.gui.widget.badge.BadgeView;
import com.belsaro.android.lib.gui.widget.tree.TreeListView;
import com.belsaro.android.lib.log.Log;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.app.AppWishlist;
import com.belsaro.gcatalog.android.dao.DAOCatalogsDistributionProfiles;
import com.belsaro.gcatalog.android.dao.DAOCategories;
import com.belsaro.gcatalog.android.dao.DAOCategoriesProducts;
import com.belsaro.gcatalog.android.dao.DAODistributionProfiles;
import com.belsaro.gcatalog.android.dao.DAODistributionProfilesSyncusers;
import com.belsaro.gcatalog.android.dao.DAOProducts;
import com.belsaro.gcatalog.android.gui.adapter.ProductsListAdapter;
import com.belsaro.gcatalog.android.gui.adapter.TreeCategoriesAdapter;
import com.belsaro.gcatalog.android.gui.dialog.AboutDialog;
import com.belsaro.gcatalog.android.gui.dialog.WishlistDialog;
import com.belsaro.gcatalog.android.gui.html.HtmlProvider;
import com.belsaro.gcatalog.android.gui.listener.OnClickProductsListListener;
import com.belsaro.gcatalog.android.gui.listener.OnClickTreeCategoriesListener;
import com.belsaro.gcatalog.android.gui.listener.OnWishlistListener;
import com.belsaro.gcatalog.android.gui.popup.TreeCategoriesPopup;
import com.belsaro.gcatalog.android.gui.util.FrmUtil;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.model.CatalogsDistributionProfiles;
import com.belsaro.gcatalog.android.model.Categories;
import com.belsaro.gcatalog.android.model.DistributionProfiles;
import com.belsaro.gcatalog.android.model.DistributionProfilesSyncusers;
import com.belsaro.gcatalog.android.model.ProductQta;
import com.belsaro.gcatalog.android.model.Products;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class FrmCatalogBrowse extends SherlockActivity {
	
	public static final String BUNDLE_KEY_CATALOG = "catalogue";
	
	private Catalogs cat = null;
	private DistributionProfiles profile = null;
	
	private LayoutInflater inflater = null;
	private MenuItem mnuFlip = null;
	private MenuItem mnuAbout = null;
	private LinearLayout mainContentLayout = null;
	private LinearLayout leftSlidingMenuMainLayout = null;
	private TreeListView treeCategories = null;
	private TextView txtCategoriesTree = null;
	private ListView listProducts = null;
	
	private LinearLayout treeItemProductsInWishlist = null;
	private LinearLayout treeItemShareWishlist = null;
	private LinearLayout treeItemAllProducts = null;
	private LinearLayout treeItemGotoOrder = null;
	
	private LinearLayout titleWishlist = null;
	private ImageButton btnSearch = null;
	private EditText txtSearch = null;
	private BadgeView badgeWishlistCount = null;
	private ImageButton btnPopupTreeMenu = null;

	private Vector vOfLastViewedProducts = null;
	private Timer tmrWishlistCount = null;
	
	private TreeCategoriesPopup tcp = null;
	private Products lastSelectedProd = null;
	
	/**
	 * Set once in onCreate and never updated, so every re-add in landscape puts the menu back at
	 * its place in the layout.
	 */
	private int leftSlidingMenuMainLayoutChildIndex = 0;		// Per memorizzare la posizione in cui ora il menu viene aggiunto quando è utilizzabile (landscape)
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// requestWindowFeature has to come before setContentView, because Android rejects window
		// features once content is set.
		requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_PROGRESS);
        
        setContentView(R.layout.frm_catalog_browse);
        
        mainContentLayout = (LinearLayout)findViewById(R.id.mainContent);
        leftSlidingMenuMainLayout = (LinearLayout)findViewById(R.id.leftSlidingMenuMainLayout);
        treeCategories = (TreeListView)findViewById(R.id.treeCategories);
        txtCategoriesTree = (TextView)findViewById(R.id.txtCategoriesTree);
        listProducts = (ListView)findViewById(R.id.listProducts);
        
        titleWishlist = (LinearLayout)findViewById(R.id.titleWishlist);
        treeItemProductsInWishlist = (LinearLayout)findViewById(R.id.treeItemProductsInWishlist);
        treeItemShareWishlist = (LinearLayout)findViewById(R.id.treeItemShareWishlist);
        treeItemAllProducts = (LinearLayout)findViewById(R.id.treeItemAllProducts);
        treeItemGotoOrder = (LinearLayout)findViewById(R.id.treeItemGotoOrder);
        
        txtSearch = (EditText)findViewById(R.id.txtSearch);
        btnSearch = (ImageButton)findViewById(R.id.btnSearch);
        btnPopupTreeMenu = (ImageButton)findViewById(R.id.btnPopupMenu);
        
        // The badge sits on the wishlist item; the refresh timer keeps its text and visibility up
        // to date.
        badgeWishlistCount = new BadgeView(this, treeItemProductsInWishlist);
        
        // Ottengo i parametri passati 
		Intent intent = getIntent();
		// The catalogue must arrive in the extras under BUNDLE_KEY_CATALOG; every query below uses
		// its id or context id.
		cat = (Catalogs)intent.getExtras().get(BUNDLE_KEY_CATALOG);

		// ------ Ottengo il profilo di distribuzione ------
		try {
			DAOCatalogsDistributionProfiles daoCatalogsDistributionProfiles = AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles();
			DAODistributionProfilesSyncusers daoDistributionProfilesSyncusers = AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers();
			DAODistributionProfiles daoDistributionProfiles = AppDb.getInstance().getDAOFactory().getDAODistributionProfiles();
			//Ricavo i profili di distribuzioni collegati al catalogo scelto (id catalogo)
			Vector<CatalogsDistributionProfiles> vOfCatProfile = daoCatalogsDistributionProfiles.getDistributionProfilesOfCatalog(cat.getId());
			// The first distribution profile of the catalogue that has a record for the configured
			// server user wins, and the loop stops there. If none matches or a query throws,
			// an empty profile stands in below.
			if (vOfCatProfile != null && vOfCatProfile.size() > 0) {
				//Recupero lo username dal params
				String username = AppParams.getInstance().getServerUser();
				// Ciclo i profili di distribuzione del catalogo
				for(CatalogsDistributionProfiles cp : vOfCatProfile){
					//Per ogni id catalog ricavo i profili di distribuzioni
					DistributionProfilesSyncusers profileUser = daoDistributionProfilesSyncusers.getRecord(username, cp.getDistribution_profile_id());
					//Se il risultato non è nullo ricavo il profilo di distribuzione
					if(profileUser!=null){
						profile = daoDistributionProfiles.getRecord(profileUser.getDistribution_profile_id());
						break;
					}
				}
			}
		}catch (Exception e) { 
			e.printStackTrace();
		}
		if (profile == null) profile = new DistributionProfiles();
		// ------ ---------------------------------------- ------ 
		
		// compute the wishlist visible or not
		boolean wishListEnable = AppParams.getInstance().isProfileEnableWishlist(profile.getId());
		// The wishlist title and both wishlist items are hidden when the profile disables the
		// wishlist.
		if(!wishListEnable){
			titleWishlist.setVisibility(LinearLayout.GONE);
			treeItemProductsInWishlist.setVisibility(LinearLayout.GONE);
			treeItemShareWishlist.setVisibility(LinearLayout.GONE);
		}
		
		//compute the order enable
		boolean orderEnable = AppParams.getInstance().isProfileEnableViewOrdini(profile.getId());
		// The order item is shown only when the profile enables it.
		if(orderEnable){
			treeItemGotoOrder.setVisibility(LinearLayout.VISIBLE);
		}
		else{
			treeItemGotoOrder.setVisibility(LinearLayout.GONE);
		}
		// The index must be read here, while the menu is still in its place in the layout, because
		// hideOrShowTreeCategoriesMenu detaches it right after and the position could no longer be
		// found.
		leftSlidingMenuMainLayoutChildIndex = FrmUtil.getChildIndex(mainContentLayout, leftSlidingMenuMainLayout); 

		// Assegno l'azione da compiere quando si clicca sull'item della wishlist
		treeItemProductsInWishlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The list is opened only when the wishlist of this catalogue's context is not
				// empty.
				if(AppWishlist.getInstance().getCount(cat.getContext_id()) > 0){
					showWishlistProducts();
				}
				else{
					Toast.makeText(FrmCatalogBrowse.this, getString(R.string.whishlistnoproducts), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Assegno l'azione da compiere quando si clicca sull'item della condivisione wishlist
		treeItemShareWishlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendWishlistEmail();

			}
		});
		
		// Assegno l'azione da compiere quando si clicca sull'item di tutti i prodotti
		treeItemAllProducts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAllProducts();
			}
		});
		
		treeItemGotoOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});
		
		// Assegno l'azione da compiere quando si cerca
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchProducts(txtSearch.getText().toString());
			}
		});

		// Assegno l'azione da compiere per mostrare il popup del menu
		btnPopupTreeMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupTreeMenu();
			}
		});
		
		// Questo permette di facilitare la gestione dei menu
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        // Imposto il titolo
        FrmUtil.setCompanyActionBarTitleAndLogo(this);
        
        // Nasconde o mostra il menu delle categorie a seconda dell'orientamento
        hideOrShowTreeCategoriesMenu();
		
        // Popolo l'albero delle categorie
        populateTree();
        
        // Visualizzo tutti i prodotti del catalogo selezionato
        showAllProducts();  
	}
    
    @Override
	public void onResume() {
		super.onResume();
		
		// onCreate has already filled this through showAllProducts, so the first resume rebuilds
		// that list too. Coming back from the detail screen, the list is rebuilt and scrolled to
		// lastSelectedProd.
		if(vOfLastViewedProducts != null)
			showProducts(vOfLastViewedProducts, lastSelectedProd);
		
		startWishlistCountRefreshTimer();
	}
    
    @Override
    public void onPause() {
    	super.onPause();
    	
    	stopWishlistCountRefreshTimer();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	
    	// Nasconde o mostra il menu delle categorie a seconda dell'orientamento
        hideOrShowTreeCategoriesMenu();
    }    
    
    public boolean onCreateOptionsMenu(Menu menu){
    	mnuFlip = menu.add(R.string.flip);
		mnuFlip.setIcon(R.drawable.ab_browse);
		mnuFlip.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		
		mnuAbout = menu.add(R.string.about);
		mnuAbout.setIcon(R.drawable.about);
		mnuAbout.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		
		return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	// The items are added without ids, so they are matched by reference against the fields set
    	// in onCreateOptionsMenu.
    	if(item == mnuFlip){
    		showCatalogFlip(cat);
    	}else if(item == mnuAbout){
    		showAbout();
    	}else if(item.getItemId() == android.R.id.home){
    		back();
    	}
		// Every item counts as handled, including ones not matched above.
		return true;
    }
    
    public boolean onKeyDown (int keyCode, KeyEvent event){
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		back();
    		// Back only finishes the activity, and false is returned instead of passing the key
    		// on.
    		return false;
    	}
    	else 
    		return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Procedura che invia all'indirizzo email del profilo i prodotti presenti nella wishlist
     */
    private void sendWishlistEmail(){
		Vector<ProductQta> prods = AppWishlist.getInstance().getProducts(cat.getContext_id());
		File attachmentFile = null;
		
		try{
			// If the file cannot be written, the error is logged and the mail is still offered
			// without an attachment.
			attachmentFile = createCsvAttachment(prods);
		}catch (Exception ex){
			Log.printException(this, ex);
		}
		
		final Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
				AppParams.getInstance().getProfileWishlistEmailAddress(profile.getId())});
		i.putExtra(android.content.Intent.EXTRA_SUBJECT,
				AppParams.getInstance().getProfileWishlistEmailSubject(profile.getId()));

		// The body is built from the same wishlist products as the attachment.
		i.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(HtmlProvider.getWishListMailBody(prods)));		
		if(attachmentFile != null)
			i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(attachmentFile));
		
		try{
			// With no app able to take the intent, a toast is shown instead.
			startActivity(Intent.createChooser(i, getResources().getString(R.string.sendwith)));
		}catch (ActivityNotFoundException ex){
			Toast.makeText(FrmCatalogBrowse.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}
    
    /**
     * Funzione che crea l'allegato csv con i prodotti presenti in wishlist
     * @param prods Vettore di prodotti presenti in wishlist
     * @return L'allegato
     * @throws Exception Eccezione
     */
    private File createCsvAttachment(Vector<ProductQta> prods) throws Exception{
    	// There is one fixed file in the public Downloads folder, overwritten on every send
    	// because append is false.
    	File csvFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "wishlist.csv");
    	
    	// Semicolon is the separator and double quote the quote character, matching the header
    	// split.
    	CSVWriter writer = new CSVWriter(new FileWriter(csvFile, false), ';', '"');
		// The column order here must match the field order in each record below.
		String[] head = "code;name;short_description;price;quantity".split(";");
		writer.writeNext(head);
		// With a null vector the file holds only the header row.
		if(prods != null){
			for(ProductQta p : prods){
				// Un campo per colonna: il writer si occupa di quotare eventuali separatori nei valori
				String[] record = new String[]{
						String.valueOf(p.getProduct().getCode()),
						String.valueOf(p.getProduct().getName()),
						String.valueOf(p.getProduct().getDescription_short()),
						String.valueOf(p.getProduct().getPrice()),
						String.valueOf(p.getQta())};
				writer.writeNext(record);
			}
		}

		// Closing flushes the writer; the file is returned only after that.
		writer.close();

		return csvFile;
    }
    
    private void hideOrShowTreeCategoriesMenu(){
    	int orientation = getResources().getConfiguration().orientation;

    	// Se esiste il padre rimuovo il menu delle categorie del padre
    	try{ ((ViewGroup)leftSlidingMenuMainLayout.getParent()).removeView(leftSlidingMenuMainLayout); }
    	catch(Exception E){}
    	
    	// Chiudo la eventuale popup del menu
    	if(tcp != null)
    		tcp.dismiss();
    	
    	// Landscape mode
    	if(orientation == Configuration.ORIENTATION_LANDSCAPE){
    		// Aggiungo il menu delle categorie
    		mainContentLayout.addView(leftSlidingMenuMainLayout, leftSlidingMenuMainLayoutChildIndex);
    		
    		// Nascondo il pulsante per il popUp menu
    		btnPopupTreeMenu.setVisibility(LinearLayout.GONE);
    		
    	}else{
        	// Mostro il pulsante per il popUp menu
    		btnPopupTreeMenu.setVisibility(LinearLayout.VISIBLE);
    	}
    }
    
    /**
     * Ogni volta che si apre il popUP menu per le categorie, viene ricreato
     */
    private void showPopupTreeMenu(){
    	// A new popup is built on every open, and the single menu view is handed to it; the width
    	// is given in dip.
    	tcp = new TreeCategoriesPopup(FrmCatalogBrowse.this);
    	tcp.setTreeMenu(leftSlidingMenuMainLayout);
    	tcp.showWidthDip(btnPopupTreeMenu, 320);
    }
    
    /**
     * Metodo che popola l'albero delle categorie del catalogo scelto
     */
    private void populateTree(){
    	DAOCategories daoCat = AppDb.getInstance().getDAOFactory().getDAOCategories();
    	try{
			Vector<Categories> contextCategories = daoCat.getContextCategories(cat.getContext_id());
			TreeCategoriesAdapter ctcAdapter = new TreeCategoriesAdapter(this, contextCategories);
			
			// Metto in ascolto l'adapter che genera gli eventi del TreeMenu
			ctcAdapter.setOnClickTreeListener(new OnClickTreeCategoriesListener() {
				public void onItemClick(Categories category, String tree) {
					showCategoryProducts(category, tree);
				}
			});
			
			treeCategories.setAdapter(ctcAdapter);
			// Null drawables show no expand or collapse icon in the tree.
			treeCategories.setExpandedDrawable(null);
			treeCategories.setCollapsedDrawable(null);
		}catch (Exception e){
			Log.printException(FrmCatalogBrowse.this, e);
		}
    }
    
    
    
    /**
     * Metodo che popola una lista con i prodotti in input a questo metodo 
     * @param vProducts Vettore di prodotti da listare
     */
    private void showProducts(Vector<Products> vProducts, Products selectedProd){
    	// Salvo il vettore corrente 
    	vOfLastViewedProducts = vProducts;
    	
    	// The vector is stored even when null, but a null leaves the shown list as it was.
    	if(vProducts != null){
	        ProductsListAdapter pla = new ProductsListAdapter(FrmCatalogBrowse.this, vProducts, profile);
	        
	        // Metto in ascolto l'adapter che genera gli eventi della lista dei prodotti
	        pla.setOnClickProductsListListener(new OnClickProductsListListener() {
				public void onClickAddWishlist(View v, Products prod) {
					showWishlistDialog(prod);
				}
				
				public void onClickRemWishlist(View v, Products prod) {
					removeProductFromWishlist(prod);
				}
				
				public void onClickImage(View v, Products prod) {
					showProductDetail(prod);
				}

				public void onClickEmailShare(View v, Products prod) {
					Toast.makeText(FrmCatalogBrowse.this, "Funzione non attiva.", Toast.LENGTH_SHORT).show();
				}

				public void onClickFacebookShare(View v, Products prod) {
					Toast.makeText(FrmCatalogBrowse.this, "Funzione non attiva.", Toast.LENGTH_SHORT).show();
				}

				public void onClickTwitterShare(View v, Products prod) {
					Toast.makeText(FrmCatalogBrowse.this, "Funzione non attiva.", Toast.LENGTH_SHORT).show();
				}
			});
	        
	        
	        listProducts.setAdapter(pla);
	        
	        // The list is scrolled to the product with the same id; if it is not in the vector,
	        // position stays 0 and the list goes to the top.
	        if(selectedProd != null){
	        	int position = 0;
	        	
	        	int s = vProducts.size();
	        	for(int i=0; i < s; i++){
	        		if(vProducts.get(i).getId() == selectedProd.getId()){
	        			position = i;
	        			break;
	        		}
	        	}
	        	
	        	listProducts.setSelection(position);
	        }
    	}
    }
    
    /**
     * Metodo che popola la lista dei prodotti di una categoria che viene passata come parametro
     * @param category Categoria di cui visualizzare i prodotti
     * @param tree Tutto il percorso della categoria selezionata da visualizzare nella testata
     */
    private void showCategoryProducts(Categories category, String tree){
    	
    	txtCategoriesTree.setText(tree);
    	
    	try{
    		int catId = category.getId();
    		
			DAOCategoriesProducts daoProdCat = AppDb.getInstance().getDAOFactory().getDAOCategoriesProducts();
			DAOProducts daoProd = AppDb.getInstance().getDAOFactory().getDAOProducts();

			Vector<Integer> vProdsIds = daoProdCat.getProductsIdsOfCategory(catId);

			Vector<Products> vProducts = daoProd.getProducts(
					vProdsIds,
					AppParams.getInstance().getProfileProductListSortField(profile.getId())
					);
			
			showProducts(vProducts, null);
    	}catch (Exception E){
    		Log.printException(FrmCatalogBrowse.this, E);
    	}
    }
    
    /**
     * Metodo che popola la lista dei prodotti con i prodotti presenti nella wishlist
     */
    private void showWishlistProducts(){
    	
    	txtCategoriesTree.setText(getResources().getString(R.string.wishlist_title));
    	
		Vector<Products> vProducts = new Vector<Products>();
		Vector<ProductQta> vWlProducts= AppWishlist.getInstance().getProducts(cat.getContext_id());
		
		int s = vWlProducts.size();
		for(int i=0; i < s; i++){
			ProductQta prodQta = vWlProducts.get(i);
			// Entries with quantity 0 or less are left out of the list.
			if(prodQta.getQta() > 0)
				vProducts.add(prodQta.getProduct());
		}
		
		showProducts(vProducts, null);
    }

    private void showAllProducts(){
    	
    	txtCategoriesTree.setText(getResources().getString(R.string.all_products));
    	try{
			DAOProducts daoProd = AppDb.getInstance().getDAOFactory().getDAOProducts();
			Vector<Products> vProducts = daoProd.getProductsOfContext(
					cat.getContext_id(), 
					AppParams.getInstance().getProfileProductListSortField(profile.getId())
					);
			
			showProducts(vProducts, null);
    	}catch (Exception E){
    		Log.printException(FrmCatalogBrowse.this, E);
    	}
    }

    /**
     * Metodo che ricerca i prodotti nel db
     * @param searchText Stringa di ricerca immessa dall'utente
     */
    private void searchProducts(String searchText){
        
    	// The header shows the search text in double quotes.
    	txtCategoriesTree.setText(getResources().getString(R.string.search_result) + " \"" + searchText + "\"");
    	
    	try{
			DAOProducts daoProd = AppDb.getInstance().getDAOFactory().getDAOProducts();
			Vector<Products> vProducts = daoProd.searchProducts(cat.getContext_id(), searchText, 
					AppParams.getInstance().getProfileProductListSortField(profile.getId())
					);
			
			showProducts(vProducts, null);
    	}catch (Exception E){
    		Log.printException(FrmCatalogBrowse.this, E);
    	}
    }
	
    /**
     * Questo metodo gestisce il back dell activity
     */
    private void back(){
    	FrmCatalogBrowse.this.finish();
    }
    
	private void removeProductFromWishlist(Products prod){
		AppWishlist.getInstance().removeProduct(prod);
		// The current list is rebuilt, staying on the changed product.
		showProducts(vOfLastViewedProducts, prod);	// aggiorno la lista
	}
    
    /**
     * Metodo che visualizza la finestra per inserire il prodotto nella wishlist
     * @param prod Prodotto su cui si indica l'inserimento nella wishlist
     */
    private void showWishlistDialog(final Products prod){
		WishlistDialog wDialog = new WishlistDialog(FrmCatalogBrowse.this, prod);
		// The highest quantity allowed comes from the profile.
		wDialog.setMaxValue(AppParams.getInstance().getProfileMaxWishlistValue(profile.getId()));
		wDialog.setDialogWishlistListener(new OnWishlistListener(){
			public void onQuantityChanged(){
				// After a quantity change the current list is rebuilt and kept on this product.
				showProducts(vOfLastViewedProducts, prod);	// aggiorno la lista
			}
		});
		wDialog.show();
    }
    
    /**
     * 
     * @param prod Prodotto da visualizzare come dettaglio
     */
    private void showProductDetail(Products prod){
		//Passo il profilo della tabella e la lista dei prodotti correnti
    	ArrayList<Products> lProducts = new ArrayList<Products>();
    	lProducts.add(prod);
    	
    	// Remembered so that onResume can scroll back to this product on return.
    	lastSelectedProd = prod;
    	
		Bundle paramValue = new Bundle();
		// Only the chosen product is sent, as a one-item list.
		paramValue.putSerializable(FrmProductDetail.BUNDLE_KEY_PRODUCTS, lProducts);
		paramValue.putSerializable(FrmProductDetail.BUNDLE_KEY_PROFILE, profile);
		
		Intent intent = new Intent(this, FrmProductDetail.class);
		intent.putExtras(paramValue);
    	startActivity(intent);
    }
    
    /**
     * Metodo che avvia la maschera di visualizzazione del catalogo digitale
     * @param cat Catalogo
     */
    private void showCatalogFlip(Catalogs cat){
		Bundle paramValue = new Bundle();
		paramValue.putSerializable(FrmCatalogFlip.BUNDLE_KEY_CATALOG, cat);
		paramValue.putSerializable(FrmCatalogFlip.BUNDLE_KEY_PROFILE, profile);
		Intent intent = new Intent(FrmCatalogBrowse.this, FrmCatalogFlip.class);
		intent.putExtras(paramValue);
		startActivity(intent);
		// Finishing after the start replaces this screen with the flip view instead of keeping it
		// under it.
		finish();
    }
    
    /**
     * Metodo che avvia la maschera di visualizzazione delle informazioni applicative 
     */
    private void showAbout(){
    	AboutDialog ad = new AboutDialog(FrmCatalogBrowse.this);
    	ad.show();
    }
    
    /**
     * Metodo che avvia il thread per aggiornare il badge della wishlist
     */
    private void startWishlistCountRefreshTimer(){
    	// Imposto l'aggiornamento del badge della wishlist. Una volta al secondo
        final Handler handler = new Handler(){
			// The Handler is created in onResume, so handleMessage runs on the main thread; the
			// TimerTask runs on the Timer's own thread and only posts a message, never touching
			// views.
			public void handleMessage(Message message) {
				// Calcolo il numero di prodotti nella wishlist
				int wlCount = AppWishlist.getInstance().getProducts(cat.getContext_id()).size();
				if(wlCount > 0){
					badgeWishlistCount.setText(String.valueOf(wlCount));
					badgeWishlistCount.show();
				}else{
					badgeWishlistCount.hide();
				}
			}
		};
		
		// A cancelled Timer cannot be scheduled again, so each resume creates a new one; onPause
		// cancels it, so it only ticks while the screen is in front.
		tmrWishlistCount = new Timer();
		tmrWishlistCount.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 1000, 1000);
    }
    
    /**
     * Metodo che interrompe il thread per l'aggiornamento del badge della wishlist
     */
    private void stopWishlistCountRefreshTimer(){
    	if(tmrWishlistCount != null)
    		tmrWishlistCount.cancel();
    }
    
}
