package com.belsaro.gcatalog.android.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.belsaro.android.lib.gui.widget.quickaction.ActionItem;
import com.belsaro.android.lib.gui.widget.quickaction.QuickAction;
import com.belsaro.android.lib.gui.widget.shelves.ShelvesView;
import com.belsaro.android.lib.gui.widget.tree.TreeListView;
import com.belsaro.android.lib.util.StringTokenizer;
import com.belsaro.gcatalog.android.R;
import com.belsaro.gcatalog.android.app.AppCatalog;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppGlobalConstant;
import com.belsaro.gcatalog.android.app.AppParams;
import com.belsaro.gcatalog.android.app.AppSyncProcess;
import com.belsaro.gcatalog.android.dao.DAOAttachments;
import com.belsaro.gcatalog.android.dao.DAOCatTagGroups;
import com.belsaro.gcatalog.android.dao.DAOCatalogs;
import com.belsaro.gcatalog.android.dao.DAOCatalogsDistributionProfiles;
import com.belsaro.gcatalog.android.dao.DAOContexts;
import com.belsaro.gcatalog.android.dao.DAODistributionProfiles;
import com.belsaro.gcatalog.android.dao.DAODistributionProfilesSyncusers;
import com.belsaro.gcatalog.android.dao.DAOPages;
import com.belsaro.gcatalog.android.dao.DAOProducts;
import com.belsaro.gcatalog.android.dao.DAOTagGroups;
import com.belsaro.gcatalog.android.dao.DAOTags;
import com.belsaro.gcatalog.android.gui.adapter.CatalogsCoverAdapter;
import com.belsaro.gcatalog.android.gui.adapter.TreeTagsAdapter;
import com.belsaro.gcatalog.android.gui.dialog.AboutDialog;
import com.belsaro.gcatalog.android.gui.dialog.ActivationDialog;
import com.belsaro.gcatalog.android.gui.dialog.DownloadCatalogDialog;
import com.belsaro.gcatalog.android.gui.dialog.SyncDialog;
import com.belsaro.gcatalog.android.gui.listener.OnClickTreeTagsListener;
import com.belsaro.gcatalog.android.gui.popup.TreeTagsPopup;
import com.belsaro.gcatalog.android.gui.util.FrmUtil;
import com.belsaro.gcatalog.android.model.Attachments;
import com.belsaro.gcatalog.android.model.CatTagGroup;
import com.belsaro.gcatalog.android.model.Catalogs;
import com.belsaro.gcatalog.android.model.CatalogsDistributionProfiles;
import com.belsaro.gcatalog.android.model.Contexts;
import com.belsaro.gcatalog.android.model.DistributionProfiles;
import com.belsaro.gcatalog.android.model.DistributionProfilesSyncusers;
import com.belsaro.gcatalog.android.model.Pages;
import com.belsaro.gcatalog.android.model.Products;
import com.belsaro.gcatalog.android.model.Tag;
import com.belsaro.gcatalog.android.model.TagExt;
import com.belsaro.gcatalog.android.model.TagGroup;
import com.belsaro.gcatalog.android.sync.SyncProcessListener;
import com.belsaro.gcatalog.android.util.FileManager;
import com.belsaro.gcatalog.android.util.ResourcesDownloader;

import java.util.Date;
import java.util.Vector;

/**
 * Shelf of catalog covers. Catalogs are chosen by the user's distribution profiles, then filtered
 * by catalog type and by the tags picked in the tree popup.
 */
public class FrmCatalogsCovers extends SherlockActivity implements QuickAction.OnActionItemClickListener{


	public static final String BUNDLE_KEY_CATALOG_ID = "catalog_id";

	/**
	 * Quick action ids. The ACTION_ values below are a separate set and choose what runs after a
	 * successful sync.
	 */
	private static final int ITEM_ID_SYNC = 1;
	private static final int ITEM_ID_FLIP = 2;
	private static final int ITEM_ID_BROWSE = 3;
	private static final int ITEM_ID_REMOVE = 4;
	private static final int ACTION_DOWNLOAD_CATALOG_RESOURCES = 1;
	private static final int ACTION_DOWNLOAD_CATALOGS_COVERS_RESOURCES = 2;

	// Costanti
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT);

	// Menu principale
	private MenuItem mnuSync = null;
	private MenuItem mnuSettings = null;
	private MenuItem mnuAbout = null;
	private MenuItem mnuActivation = null;
	private MenuItem mnuFiltri = null;
	private MenuItem mnuIntro = null;
	
	// Controlli della videata
	private ShelvesView mShelves = null;
	private LinearLayout mllPopupFilterPanel = null;
	private TreeTagsPopup mTreeTagsPopup = null;
	private TreeListView mTreeTags = null;
	private LinearLayout mlltreeItemAllCatalogs = null;

	// Liste e oggetti di controllo
	private Vector<Catalogs> mListOfEnabledCatalogs = null;
	private Vector<Catalogs> mListOfCatalogsToShow = null;
	private Catalogs mLastSelectedCatalog = null;
	private Vector<String> mListOfSelectedTagsName = null;
	private QuickAction mQuickAction = null;
	private ActionItem mSyncItem = null;
	private ActionItem mFlipItem = null;
	private ActionItem mBroweseItem = null;
	private ActionItem mRemoveItem = null;
	private boolean mLicenseActive = false;

	private int catalogType = AppGlobalConstant.CATALOG_TYPE_STANDARD;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

    	// Register the message receiver for C2D messages
    	registerReceiver(mHandleMessageReceiver, new IntentFilter(AppGlobalConstant.INTENT_FILTER_GCM));

    	// Window features must be requested before setContentView. Android throws if they are
    	// requested after it.
    	requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.frm_catalogs_covers);

		// Inizializzo gli oggetti
		mListOfSelectedTagsName = new Vector<String>();

    	// Prendo il riferimento all'oggetto per la gestione degli scaffali
    	mShelves = (ShelvesView) findViewById(R.id.grid_shelves);
		registerForContextMenu(mShelves);		

		// Gestione del selettore (popup) del filtro dei tag
    	mllPopupFilterPanel = (LinearLayout) ((LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.panel_menu_tag, null);

    	//Controlli generali
		mTreeTags = (TreeListView)mllPopupFilterPanel.findViewById(R.id.treeTags);
		mlltreeItemAllCatalogs = (LinearLayout)mllPopupFilterPanel.findViewById(R.id.treeItemAllCatalogs);
		mlltreeItemAllCatalogs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				viewAllEnableCatalogs();
			}
		});

		// Gestione menu a tendina per i controlli dello scaffale
		mQuickAction = new QuickAction(this);
		mSyncItem = new ActionItem(ITEM_ID_SYNC, getString(R.string.refresh), getResources().getDrawable(R.drawable.ab_sync_grey));
		mFlipItem = new ActionItem(ITEM_ID_FLIP, getString(R.string.flip), getResources().getDrawable(R.drawable.ab_browse_grey));
		mBroweseItem = new ActionItem(ITEM_ID_BROWSE, getString(R.string.browse), getResources().getDrawable(R.drawable.ab_products_grey));
		mRemoveItem = new ActionItem(ITEM_ID_REMOVE, getString(R.string.remove), getResources().getDrawable(R.drawable.ic_action_discard));
		mQuickAction.addActionItem(mSyncItem);
		mQuickAction.addActionItem(mFlipItem);
		mQuickAction.addActionItem(mBroweseItem);
		mQuickAction.addActionItem(mRemoveItem);
		mQuickAction.setOnActionItemClickListener(this);

		// Inizializzo la ActionBar
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		FrmUtil.setCompanyActionBarTitleAndLogo(this);

		// Controllo se l'app e' stata attivata
		AppParams param = AppParams.getInstance();
		// The app counts as activated only when a server user is stored. Otherwise the activation
		// dialog opens over the shelves.
		mLicenseActive = (param.getServerUser().length()>0);
		if(!mLicenseActive){
			showActivation();
		}

		// Leggo i parametri passati ad activity
		Intent intent = this.getIntent();
		if(intent != null){
			// Catalog type is 0 for all catalogs, 1 for documents (no GLOBAL_VIDEO tag) and 2 for
			// video only. It defaults to 0 when the extra is absent.
			catalogType = intent.getIntExtra(AppGlobalConstant.KEY_CATALOG_TYPE, AppGlobalConstant.CATALOG_TYPE_STANDARD);
		}

		// Carico gli scaffali e popolo il gruppo dei tags
		refreshData();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onResume()
	 */
	@Override
	public void onResume(){
		super.onResume();
		FrmUtil.setCompanyActionBarTitleAndLogo(this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Focus comes back when dialogs such as activation close, so the activation entry is shown
		// or hidden again here. The menu may not exist yet on first focus, and the empty catch
		// absorbs the resulting null.
		if(hasFocus){
			AppParams param = AppParams.getInstance();
			try{
				mLicenseActive = param.getServerUser().length()>0;
				if(mLicenseActive){
					mnuActivation.setVisible(false);
				}else{
					mnuActivation.setVisible(true);
				}
			}catch(Exception E){
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause(){
		super.onPause();
	}	

	/*
	 * (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Close the popup for the menu's tree
		if(mTreeTagsPopup != null){
			// The popup is placed for the old layout, so it is closed whenever this callback runs.
			mTreeTagsPopup.dismiss();
		}
		
	}	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		mnuFiltri = menu.add(R.string.filtri);
		mnuFiltri.setIcon(R.drawable.ab_products);
		mnuFiltri.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		String intro =  "";
		if(intro!=null && intro.length()>0){
			mnuIntro = menu.add(R.string.intro);
			mnuIntro.setIcon(R.drawable.ab_intro);
			mnuIntro.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		mnuActivation = menu.add(R.string.activation);
		mnuActivation.setIcon(R.drawable.ab_activation);
		mnuActivation.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		mnuSync = menu.add(R.string.refresh);
		if(AppParams.getInstance().isGeneralNotify()){
			mnuSync.setIcon(R.drawable.ab_sync_notification);
		}else{
			mnuSync.setIcon(R.drawable.ab_sync);
		}
		mnuSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		mnuAbout = menu.add(R.string.about);
		mnuAbout.setIcon(R.drawable.about);
		mnuAbout.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Menu items are told apart by reference, because menu.add(title) gives every item the id
		// 0.
		if(item == mnuIntro){
			showIntro();
		}else if(item == mnuFiltri){
			showPopupTreeMenu(item.getItemId());
		}else if(item == mnuSync){
			// From the menu, a finished sync is followed by a download of all covers. The quick
			// action and the download confirmation follow it with the selected catalog's resources
			// instead.
			syncAllDataAndAction(ACTION_DOWNLOAD_CATALOGS_COVERS_RESOURCES, true);
		}else if(item == mnuSettings){
			showSettings();
		}else if(item == mnuAbout){
			showAbout();
		}else if(item == mnuActivation){
			showActivation();
		}else if (item.getItemId() == android.R.id.home) {
			back();
		}		return true;
	}


	/*
	 * (non-Javadoc)
	 * @see com.belsaro.android.lib.gui.widget.quickaction.QuickAction.OnActionItemClickListener#onItemClick(com.belsaro.android.lib.gui.widget.quickaction.QuickAction, int, int)
	 */
	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		switch(actionId){
		case ITEM_ID_SYNC:
			syncAllDataAndAction(ACTION_DOWNLOAD_CATALOG_RESOURCES, false);
			break;
		case ITEM_ID_FLIP:
			showCatalogFlip();
			break;
		case ITEM_ID_BROWSE:
			showCatalogBrowse();
			break;
		case ITEM_ID_REMOVE:
			confirmRemoveCatalog();
			break;
		}
	}


	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean accept = true;
		// super.onKeyDown is not called for back, so leaving always goes through the confirmation
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			accept = false;
		} else {
			accept = super.onKeyDown(keyCode, event);
		}
		return accept;
	}


	  /**
     * Receiving push messages
     * */
    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try{
        		// mnuSync can still be null before the menu is built; the catch absorbs that case.
        		if(AppParams.getInstance().isGeneralNotify()){
        			mnuSync.setIcon(R.drawable.ab_sync_notification);
        		}
        		// Only broadcasts carrying refreshData=true reload the shelves and the tree.
        		boolean refreshData = intent.getBooleanExtra(AppGlobalConstant.KEY_REFRESH_DATA, false);
        		if(refreshData){
        			refreshData();
        		}
        	}catch(Exception E){
        	}
        }
    };
	
	
	/**
	 * Aggiorno parti/tutti i dati della videata
	 */
	private void refreshData(){
		loadCatalogs();
		loadTreeTags();
	}


	/**
	 * Carico i parametri dell'applicazione con i valori del profilo indicato
	 */
	private void setAppPrams(int profileId, String distributionProfileParmams) {

		// Leggo l'oggetto con i parametri
		AppParams aParams = AppParams.getInstance();
		
		// Trasformo l'id del profilo in stringa
		String profileIdStr = String.valueOf(profileId);

        // Prendo la stringa con i parametri del profilo
        StringTokenizer stkNewLine = new StringTokenizer(distributionProfileParmams, "\n");

        // Ciclo le linee con i parametri
    	while(stkNewLine.hasMoreElements()){
    		
    		// Prendo la singola linea
    		String sLine = stkNewLine.nextString();

    		// Divido la linea in chiave e valore sul pipe
    		StringTokenizer stkKeyValue = new StringTokenizer(sLine, "|");
    		
    		// Controllo il numero di token trovati
    		if(stkKeyValue.size()>=2){
	    		// Keys are prefixed with the profile id, so parameters from several profiles can
	    		// coexist. Profile 7 stores its keys as "7|" followed by the first token, with the
	    		// second token as the value. Lines with fewer than two tokens are ignored.
	    		String key = profileIdStr + "|" + stkKeyValue.getString(1);
	    		String value =  stkKeyValue.getString(2);
	    		aParams.setValue(key, value);				
    		}
    	}
	}	
	
	
	/**
	 * Carico i cataloghi attivi
	 */
	@SuppressWarnings("unused")
	private void loadCatalogs(){

		// Resetto l'oggetto
		CatalogsCoverAdapter emptyCatAdapter = new CatalogsCoverAdapter(this, mShelves.getShelfHeight(), new Vector<Catalogs>(), false);
		mShelves.setAdapter(emptyCatAdapter);
		
	    // Prendo i vari DAO
		DAOCatalogs daoCatalogs = AppDb.getInstance().getDAOFactory().getDAOCatalogs();
		DAODistributionProfilesSyncusers daoProfilesUser = AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers();
		DAODistributionProfiles daoProfile = AppDb.getInstance().getDAOFactory().getDAODistributionProfiles();
		DAOCatalogsDistributionProfiles daoCatalogsProfile = AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles();
		DAOCatTagGroups daoCatTags = AppDb.getInstance().getDAOFactory().getDAOCatTagGroup();
		
		try{
			// Prendo lo username
			String username = AppParams.getInstance().getServerUser();
			
			// Prendo i profili dell'utente	
			Vector<DistributionProfilesSyncusers> vOfDistributionProfilesSyncusers = daoProfilesUser.getfDistributionProfilesOfUser(username);
			
			boolean enableViewCatalogName = false;
			
			// Se c'e' almeno un profilo
			Vector<Integer> vOfDistProfileId = new Vector<Integer>();
			if(vOfDistributionProfilesSyncusers!=null && vOfDistributionProfilesSyncusers.size()>0){
				
				// Ciclo i profili dell'utente
				for(DistributionProfilesSyncusers syncusers : vOfDistributionProfilesSyncusers){
					
					// Prendo l'id del profilo
					int distProfileId = syncusers.getDistribution_profile_id();
					
					// Lo aggiungo alla lista
					vOfDistProfileId.add(distProfileId);
					
					// Prendo il profilo di distribuzione 
					DistributionProfiles distProfile = daoProfile.getRecord(distProfileId);
					
					// Carico i parametri nelle impostazioni dell'applicazione
					setAppPrams(distProfileId, distProfile.getParams());
					
					//  Controllo se ho il parametro enableviewcatalogname
					if(distProfile.getParams().indexOf("enableviewcatalog") >= 0){
						enableViewCatalogName = true;
					}
					
				}
			}

			
			Vector<CatalogsDistributionProfiles> vCatalogsProfiles = daoCatalogsProfile.getCatalogsOfDistributionProfiles(vOfDistProfileId);
			
			Vector<Integer> vCatalogsIds = new Vector<Integer>();
			
			for(CatalogsDistributionProfiles profiles : vCatalogsProfiles){
				vCatalogsIds.add(profiles.getCatalog_id());
			}
			
			mListOfCatalogsToShow = new Vector<Catalogs>();
			
			// Prendo tutti i cataloghi attivi
			mListOfEnabledCatalogs = daoCatalogs.getActiveCatalogs(vCatalogsIds);
			// With no tag filter, only the catalog type applies. A catalog with no tag group is
			// always shown, whatever the type.
			if(mListOfSelectedTagsName.size() == 0){
				
				//Ciclo i cataloghi
				for(Catalogs cat : mListOfEnabledCatalogs){
					CatTagGroup catTags = daoCatTags.getTagGroupOfCatalog(cat.getId());
	
					if(catTags!=null){
						
						// Type 1 keeps catalogs without the video tag, type 2 keeps only those
						// with it, and type 0 keeps all. For any other type, only catalogs without
						// a tag group are shown.
						if(catalogType == AppGlobalConstant.CATALOG_TYPE_CATALOGS) { //Document type => removed global_video catalogs
							// Se il tag video non e' presente
							if(catTags.getTags().indexOf(AppGlobalConstant.TAG_GLOBAL_VIDEO) < 0){
								mListOfCatalogsToShow.add(cat);
							}
						}else if(catalogType == AppGlobalConstant.CATALOG_TYPE_VIDEO) { //Video type => select only global_video catalogs
							// Se il tag video e' presente
							if(catTags.getTags().indexOf(AppGlobalConstant.TAG_GLOBAL_VIDEO) >= 0){
								mListOfCatalogsToShow.add(cat);
							}
						}else if(catalogType == AppGlobalConstant.CATALOG_TYPE_STANDARD) {
							mListOfCatalogsToShow.add(cat);
						}
						
					}else{
						mListOfCatalogsToShow.add(cat);
					}
				}
	
			}else{
				
				// Ciclo i cataloghi
				for(Catalogs cat : mListOfEnabledCatalogs){
				
					// Prendo i tag del catalogo
					CatTagGroup catTags = daoCatTags.getTagGroupOfCatalog(cat.getId());
					
					// Con un filtro attivo considero solo i cataloghi che hanno tags
					if(catTags!=null){
						
						// Ciclo i tags del catalogo e li confronto con i nomi dei tags selezionati (in minuscolo)
						StringTokenizer stk = new StringTokenizer(catTags.getTags(), "|");
						while(stk.hasMoreElements()){
							// Both sides are lowercased (see the selection listener), so matching
							// ignores case. Any one selected tag is enough, and the break adds a
							// catalog at most once even when several of its tags match.
							String catTagName = stk.nextString().toLowerCase();
							if(mListOfSelectedTagsName.contains(catTagName)){
								
								
								// Se il catalogo che voglio e' un documento
								if(catalogType == AppGlobalConstant.CATALOG_TYPE_CATALOGS){
									
									// Se il tag video non e' presente
									if(catTags.getTags().indexOf("|GLOBAL_VIDEO|") < 0){
										mListOfCatalogsToShow.add(cat);
										break;
									}
									
								// Se il catalogo che voglio e' un catalogo video
								}else if(catalogType == AppGlobalConstant.CATALOG_TYPE_VIDEO){
									
									// Se il tag video e' presente
									if(catTags.getTags().indexOf("|GLOBAL_VIDEO|") >= 0){
										mListOfCatalogsToShow.add(cat);
										break;
									}
									
								}else if(catalogType == AppGlobalConstant.CATALOG_TYPE_STANDARD){
									mListOfCatalogsToShow.add(cat);
									break;
								}
								
							}
						}
					}
				}
			}
			
			// Creo l'adapter degli scaffali
			CatalogsCoverAdapter catAdapter = new CatalogsCoverAdapter(this, mShelves.getShelfHeight(), mListOfCatalogsToShow, enableViewCatalogName);

			// Imposto l'adapter degli scaffali
			mShelves.setAdapter(catAdapter);
			mShelves.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes mListOfCatalogsToShow, the same vector the adapter was
					// built with. The field and the adapter must therefore always be replaced
					// together.
					mLastSelectedCatalog = mListOfCatalogsToShow.get(position);
					com.belsaro.android.lib.log.Log.println("Catalogo selezionato: " + mLastSelectedCatalog.getId() + " (" + mLastSelectedCatalog.getDescription() + ") of context: " + mLastSelectedCatalog.getContext_id()); 
					if(AppCatalog.isLocalResourcesFound(mLastSelectedCatalog)){
						showCatalogFlip();
					}else{
						confirmDownloadCatalog();
					}
				}
			});

			// Imposto il listener per il long click
			mShelves.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					mLastSelectedCatalog = mListOfCatalogsToShow.get(position);
					com.belsaro.android.lib.log.Log.println("Selected catalog: " + mLastSelectedCatalog.getId() + " (" + mLastSelectedCatalog.getDescription() + ") of context: " + mLastSelectedCatalog.getContext_id()); 

					if(AppCatalog.isLocalResourcesFound(mLastSelectedCatalog)){
						mQuickAction.showMenu(view.findViewById(R.id.imgCover));
					}else{
						confirmDownloadCatalog();
					}

					// Returning true consumes the long press, so the context menu registered on
					// the shelves does not open as well.
					return true;
				}
			});

			if(AppParams.getInstance().isGeneralNotify()){
				// This is the last step of the try. When the method is reached from onCreate the
				// menu may not be built yet, and an exception here arrives after the adapter and
				// listeners are already set.
				mnuSync.setIcon(R.drawable.ab_sync_notification);
			}else{
				mnuSync.setIcon(R.drawable.ab_sync);
			}

		} catch (Exception e) {
			com.belsaro.android.lib.log.Log.printException(this, e);
		}
	}// metodo


	/**
	 * Carico i tags dei cataloghi
	 */
	private void loadTreeTags(){	

		// The list is null until loadCatalogs has got past its first query, and then no tree is
		// built.
		if(mListOfCatalogsToShow != null){
			
			// Reset tree
			TreeTagsAdapter emptyTagsAdapter = new TreeTagsAdapter(this, new Vector<TreeTagsAdapter.TagStructure>());
			mTreeTags.setAdapter(emptyTagsAdapter);

			// Prendo i vari DAO
			DAOTagGroups daoTagGroups = AppDb.getInstance().getDAOFactory().getDAOTagGroup();
			DAOTags daoTags = AppDb.getInstance().getDAOFactory().getDAOTag();
			DAOCatTagGroups daoCatTags = AppDb.getInstance().getDAOFactory().getDAOCatTagGroup();

			try{
				// Creo la stringa con i tag dei cataloghi abilitati
				StringBuffer sbAllCatalogsTags = new StringBuffer();
				// Tag strings are concatenated as they are. For example "|a|b|" and "|c|" give
				// "|a|b||c|", where "|c|" is still found because every tag keeps its own pipes.
				for(Catalogs cat : mListOfCatalogsToShow){
					CatTagGroup catTags = daoCatTags.getTagGroupOfCatalog(cat.getId());
					if(catTags!=null){
						sbAllCatalogsTags.append(catTags.getTags());
					}
				}
			
				// Creo la struttura degli alberi
				Vector<TreeTagsAdapter.TagStructure> listOfTagStructure = new Vector<TreeTagsAdapter.TagStructure>();
				Vector<TagGroup> listOfTagGroups = daoTagGroups.getRecord();
				for(TagGroup tagGroup : listOfTagGroups){
					Vector<Tag> listOfTag = daoTags.getTagOfTagGroup(tagGroup.getId());
					Vector<TagExt> listOfTagExt = new Vector<TagExt>();
					for(Tag tag : listOfTag){
						// Searching for "|name|" matches whole tag names only. Only tags present
						// on the shown catalogs are offered. GLOBAL_VIDEO is left out because it
						// selects the catalog type rather than acting as a filter. Groups with no
						// matching tag are still added, with an empty list.
						if(sbAllCatalogsTags.indexOf("|" + tag.getName() + "|")>=0 && !tag.getName().equalsIgnoreCase(AppGlobalConstant.TAG_GLOBAL_VIDEO)){
							listOfTagExt.add(new TagExt(tag));
						}
					}
					TreeTagsAdapter.TagStructure tagStructure = new TreeTagsAdapter.TagStructure(tagGroup, listOfTagExt);
					listOfTagStructure.add(tagStructure);
				}

				// Creo l'albero
				TreeTagsAdapter tagsAdapter = new TreeTagsAdapter(this, listOfTagStructure);
				tagsAdapter.setOnClickTreeListener(new OnClickTreeTagsListener(){
					@Override
					public void onItemClick(TagExt tag, Vector<TagExt> listOfSelectedTag) {
						String tagPath = "";
						// The selection is rebuilt from the listener's full list on each click.
						// Tags "A" and "B" give the subtitle "A / B", and an empty selection
						// clears the subtitle.
						mListOfSelectedTagsName.clear();
						for(TagExt selectedTag : listOfSelectedTag){
							mListOfSelectedTagsName.add(selectedTag.getName().toLowerCase());
							if(tagPath.length() == 0){
								tagPath += selectedTag.getDescription();
							}else{
								tagPath += " / " + selectedTag.getDescription();
							}
						}

						if(tagPath.length() == 0){
							getSupportActionBar().setSubtitle(null);
						}else{
							getSupportActionBar().setSubtitle(tagPath);
						}
						
						// Carico gli scaffali filtrati
						loadCatalogs();
					}

				});
				mTreeTags.setAdapter(tagsAdapter);

				// Escludo il drawable di espansione/chiusura
				mTreeTags.setExpandedDrawable(null);
				mTreeTags.setCollapsedDrawable(null);

			} catch (Exception e) {
				com.belsaro.android.lib.log.Log.printException(this, e);
			}
		}
	}


	/**
	 * Azzero i filtri sui tags e carico tutti i cataloghi
	 */
	private void viewAllEnableCatalogs(){
		mListOfSelectedTagsName.clear();
		getSupportActionBar().setSubtitle(null);
		loadCatalogs();
		loadTreeTags();
		if(mTreeTagsPopup != null){
			mTreeTagsPopup.dismiss();
		}
	}

	
	private void confirmDownloadCatalog(){
		FrmUtil.showDialog(
				this,
				getString(R.string.app_name), 
				getString(R.string.confirmdownloadcatalog),
				getString(R.string.ok), 
				getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						syncAllDataAndAction(ACTION_DOWNLOAD_CATALOG_RESOURCES, true);
					};
				}
		);		
	}

	private void confirmRemoveCatalog(){
		FrmUtil.showDialog(
				this,
				getString(R.string.app_name), 
				getString(R.string.confirmremovecatalog),
				getString(R.string.ok), 
				getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeCatalog();
					};
				}
		);		
	}
	
	
	/**
	 * Scarico il logo della company di applicazione e lo rendo disponibile sia per il fragment dei cataloghi
	 * per la actionbar e sia per l'avvio del FrmCatalogFlip (lettura)
	 */
	private void setLastSelectedCompanyAndDownloadCustomLogo(){
		try{

			// Prendo la company id
			DAOContexts daoCtx = AppDb.getInstance().getDAOFactory().getDAOContexts();
			// The catalog's context gives the company, which is saved before the reader opens. The
			// logo download is started on its own thread and is not waited on.
			Contexts context = daoCtx.getRecord(mLastSelectedCatalog.getContext_id());
			int companyId = context.getCompany_id();

			// Salvo l'ultima comapny id
			AppParams.getInstance().setLastCompanyId(companyId);

			// Scarico la risorsa
			ResourcesDownloader rd = new ResourcesDownloader(this, AppParams.getInstance().getServerResourcesUrl());
			String resourceName = "companies/" + companyId + "/logo.png";
			rd.getRemoteMediaOnThread(resourceName, true, null);

		}catch(Exception E){
			com.belsaro.android.lib.log.Log.printException(this, E);
		}
	}


	/**
	 * Rimuovo il catalogo
	 */
	private void removeCatalog(){
		removeCatalogResources();
		loadCatalogs();
	}
	
	
	/**
	 * Visualizzo il catalogo nella modalita a lista
	 */
	private void showCatalogBrowse(){
		// Imposto la company del catalogo e scarico il suo logo
		setLastSelectedCompanyAndDownloadCustomLogo();
		// Passo il catalogo a FrmCatalogBrowse
		Bundle paramValue = new Bundle();
		paramValue.putSerializable(FrmCatalogBrowse.BUNDLE_KEY_CATALOG, mLastSelectedCatalog);

		// Faccio partire il nuovo frame
		Intent intent = new Intent(this, FrmCatalogBrowse.class);
		intent.putExtras(paramValue);
		startActivity(intent);

	}// metodo


	/**
	 * Visualizzo il catalogo come libro (flip)
	 */
	private void showCatalogFlip(){
		// Imposto la company del catalogo e scarico il suo logo
		setLastSelectedCompanyAndDownloadCustomLogo();
		// Passo il catalogo e il profilo dell'utente a FrmCatalogFlip
		Bundle paramValue = new Bundle();
		paramValue.putSerializable(FrmCatalogFlip.BUNDLE_KEY_CATALOG, mLastSelectedCatalog);

		DAOCatalogsDistributionProfiles daoCatalogsProfile = AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles();
		DAODistributionProfilesSyncusers daoProfilesUser = AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers();
		DAODistributionProfiles daoProfile = AppDb.getInstance().getDAOFactory().getDAODistributionProfiles();

		DistributionProfiles catalogProfile = null;

		try{
			// Prendo lo username
			String username = AppParams.getInstance().getServerUser();

			// Prendo tutti i profili del catalogo
			Vector<CatalogsDistributionProfiles> vOfCatDistProf = daoCatalogsProfile.getDistributionProfilesOfCatalog(mLastSelectedCatalog.getId());

			// Se ci sono dei profili
			if(vOfCatDistProf!=null && vOfCatDistProf.size()>0){

				// Cerco quello dell'utente. Mi fermo al primo che trovo
				for(CatalogsDistributionProfiles cdp : vOfCatDistProf){

					// Controllo se l'utente ha questo profilo
					DistributionProfilesSyncusers dps = daoProfilesUser.getRecord(username, cdp.getDistribution_profile_id());
					if(dps!=null){
						catalogProfile = daoProfile.getRecord(dps.getDistribution_profile_id());
						break;
					}
				}
			}
		}catch(Exception E){

		}
		if (catalogProfile == null) catalogProfile = new DistributionProfiles();

		paramValue.putSerializable(FrmCatalogFlip.BUNDLE_KEY_PROFILE, catalogProfile);

		// Faccio partire il nuovo frame
		Intent intent = new Intent(this, FrmCatalogFlip.class);
		intent.putExtras(paramValue);
		startActivity(intent);
	}// metodo


	/**
	 * Eseguo syncronizzazione
	 */
	private void syncAllDataAndAction(final int action, final boolean showWhenFinished){

		// Apro il dialog del syncronize
		final SyncDialog syncDialog = new SyncDialog(this);
		syncDialog.show();

		// Handler per rispondere al proceso di syncronize (1 = messaggio, 2 = fine sync)
		final Handler handler = new Handler(){
			// A Handler built here belongs to the UI thread, so sync callbacks reach the dialog on
			// that thread. Message 1 carries the status text, and message 2 carries the Boolean
			// result of the sync.
			public void handleMessage(android.os.Message message) {
				switch(message.what){
				case 1:
					String msg = (String)message.obj;
					syncDialog.setMessage(msg);
					break;
				case 2:
					boolean syncOk = (Boolean)message.obj;
					syncDialog.dismiss();
					if(syncOk){
						switch(action){
						case ACTION_DOWNLOAD_CATALOGS_COVERS_RESOURCES:
							downloadCatalogsCovers();
							break;
						case ACTION_DOWNLOAD_CATALOG_RESOURCES:
							downloadCatalog(showWhenFinished);
							break;
						}
					}else{
						Toast.makeText(FrmCatalogsCovers.this, getString(R.string.msgSyncEndNoOk), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};

		// Eseguo la syncronizzazione
		AppSyncProcess asp = AppSyncProcess.getInstance(); 
		asp.startSync(this);
		asp.addSyncProcessListener(new SyncProcessListener() {
			@Override
			public void onSyncProcessStartSync() {}

			@Override
			public void onSyncProcessEndSync(boolean result) {
				// One sync per listener: left in place, it would repeat its action after every later sync
				AppSyncProcess.getInstance().removeSyncProcessListener(this);
				Message hmessage = handler.obtainMessage(2, result);
				handler.sendMessage(hmessage);	 
			}

			@Override
			public void onSyncProcessEndLogin(boolean result) {}

			@Override
			public void onSyncProcessShowMessage(String msg) {
				Message hmessage = handler.obtainMessage(1, msg);
				handler.sendMessage(hmessage);
			}

			@Override
			public void onSyncProcessEndRegister(boolean result) {}
		});	
	}// metodo


	/**
	 * Download delle immagini di coperta (cover) dei vari cataloghi
	 */
	private void downloadCatalogsCovers(){

		final DAOCatalogs daoCatalogs = AppDb.getInstance().getDAOFactory().getDAOCatalogs();

		try{

			// Creo il dialog del download catalog
			final DownloadCatalogDialog dcDialog = new DownloadCatalogDialog(this);
			dcDialog.show();

			// Prendo tutti i cataloghi
			Vector<Catalogs> vOfCatalogs = daoCatalogs.getRecord();

			// Creo il vettore delle risorse con la data di aggiornamento della cover
			Vector<String> vResourceName = new Vector<String>();
			Vector<Date> vResourceModified = new Vector<Date>();
			// Names and dates are parallel vectors that must stay index-aligned. Every catalog is
			// included, not only the enabled ones; catalog 12 gives
			// "catalogs/12/cover_default.jpg".
			for(int i=0, s=vOfCatalogs.size(); i<s; i++){
				Catalogs cat = vOfCatalogs.get(i);
				vResourceName.add("catalogs/"+cat.getId()+"/cover_default.jpg");
				vResourceModified.add(cat.getCover_updated_at());
			}

			// Salvo il numero totale di risorse
			final int resourceCount = vOfCatalogs.size();
			dcDialog.setTotalMaxProgress(resourceCount);

			// Setto i parametri di avvio del download delle risorse
			if(resourceCount > 0){
				ResourcesDownloader rd = new ResourcesDownloader(this, AppParams.getInstance().getServerResourcesUrl());
				rd.getRemoteMediaOnThread(vResourceName, vResourceModified, new Handler(){
					// MESSAGE_OK and MESSAGE_ERROR both count a resource as finished, so progress
					// reaches the total even when some downloads fail. MESSAGE_DOWNLOAD_PROGRESS
					// reports one file as arg1 of arg2, and MESSAGE_MULTI_DOWNLOAD_COMPLETED means
					// all files are done.
					int totalDownloaded = 0;
					public void handleMessage(final Message message) {
						switch(message.what){
						// Fine download singola risorsa (ok / non ok)
						case ResourcesDownloader.MESSAGE_OK:
						case ResourcesDownloader.MESSAGE_ERROR:
							totalDownloaded++;
							dcDialog.setTotalProgress(totalDownloaded);
							break;

						// Avanzamento singola risorsa
						case ResourcesDownloader.MESSAGE_DOWNLOAD_PROGRESS:
							int totProgress = message.arg2;
							int partialProgress = message.arg1;
							dcDialog.setPartialMaxProgress(totProgress);
							dcDialog.setPartialProgress(partialProgress);
							break;

						// Download completato
						case ResourcesDownloader.MESSAGE_MULTI_DOWNLOAD_COMPLETED:
							dcDialog.dismiss();
							// The pending-update flag is cleared only after covers finish
							// downloading. Filters are then reset and the shelves reloaded.
							AppParams.getInstance().setGeneralNotify(false);
							viewAllEnableCatalogs();
							break;
						}
					}
				});
			}else{
				// With no catalogs, the dialog just closes and the notify flag is left as it was.
				dcDialog.dismiss();
			}

		}catch(Exception E){
			com.belsaro.android.lib.log.Log.printException(this, E);
		}

	}// metodo


	/**
	 * Download delle immagini del catalogo
	 */
	private void downloadCatalog(final boolean showWhenFinished){

		final DAOPages daoPages = AppDb.getInstance().getDAOFactory().getDAOPages();
		final DAOAttachments daoAttachments = AppDb.getInstance().getDAOFactory().getDAOAttachments();
		final DAOProducts daoProds = AppDb.getInstance().getDAOFactory().getDAOProducts();

		// Prendo i profili associati al catalogo
		final DAOCatalogsDistributionProfiles daoCatalogsDistributionProfiles = AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles();
		final DAODistributionProfilesSyncusers daoDistributionProfilesSyncusers = AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers();
		final DAODistributionProfiles daoDistributionProfiles = AppDb.getInstance().getDAOFactory().getDAODistributionProfiles();

		// Cerco il DistributionProfiles
		try{

			// Prendo il DistributionProfiles per l'utente loggato e il catalogo attuale
			Vector<CatalogsDistributionProfiles> vOfCatProfile = daoCatalogsDistributionProfiles.getDistributionProfilesOfCatalog(mLastSelectedCatalog.getId());
			DistributionProfiles profile = null;
			if(vOfCatProfile!=null && vOfCatProfile.size()>0){

				// Prendo lo username dall'app
				String username = AppParams.getInstance().getServerUser();

				// Ciclo i profili trovati
				for(CatalogsDistributionProfiles cp : vOfCatProfile){

					// Cerco il distribution profile sync user
					DistributionProfilesSyncusers profileUser = daoDistributionProfilesSyncusers.getRecord(username, cp.getDistribution_profile_id());
					if(profileUser!=null){

						// Prendo il distribution profile
						profile = daoDistributionProfiles.getRecord(profileUser.getDistribution_profile_id());
						break;
					}
				}
			}
			if (profile == null) profile = new DistributionProfiles();

			// Creo il dialog del download catalog
			final DownloadCatalogDialog dcDialog = new DownloadCatalogDialog(this);
			dcDialog.show();

			// Prendo le pagine del catalogo
			Vector<Pages> vPages = daoPages.getPagesOfCatalog(mLastSelectedCatalog.getId());
			Vector<Attachments> vHotspotAttachments = daoAttachments.getHotspotAttachmentsOfCatalog(mLastSelectedCatalog.getId());
			Vector<Products> vProducts = daoProds.getProductsOfContext(mLastSelectedCatalog.getContext_id(), AppParams.getInstance().getProfileProductListSortField(profile.getId()));
			Vector<Attachments> vFileAttachments = daoAttachments.getFileAttachmentsOfCatalog(mLastSelectedCatalog.getId());

			// Creo il vettore dall nome delle risorse
			Vector<String> vResourceName = new Vector<String>();
			Vector<Date> vResourceModified = new Vector<Date>();
			// Two files are queued per page and two per product. For example, 3 pages, 1
			// attachment and 2 products give 6+1+4 = 11 resources, so the progress maximum is 11.
			for(int i=0, s=vPages.size(); i<s; i++){
				Pages page = vPages.get(i);
				vResourceName.add("catalogs/"+mLastSelectedCatalog.getId()+"/page_"+page.getId()+"_default.jpg"); vResourceModified.add(page.getUpdated_at());
				vResourceName.add("catalogs/"+mLastSelectedCatalog.getId()+"/page_"+page.getId()+"_thumb.jpg"); vResourceModified.add(page.getUpdated_at());
			}
			for(int i=0, s=vHotspotAttachments.size(); i<s; i++){
				Attachments attach = vHotspotAttachments.get(i);
				if(attach.getFile_file_name().length()>0){

					// Se e' un imagepagetransition usare il nome processato
					// "attachments/<id>_<nome>_default_processed<ext>"
					if(attach.getTyp().equals("imagepagetransition")) {

						// Builds the processed name, so "logo.png" on attachment 5 becomes
						// "attachments/5_logo_default_processed.png". The file name must contain a
						// dot; otherwise substring throws and the catch below ends the method.
						String fileName = attach.getFile_file_name().substring(0, attach.getFile_file_name().lastIndexOf('.')); //nome_icona
						String extName = attach.getFile_file_name().substring(attach.getFile_file_name().lastIndexOf('.')); //.png, .jpeg

						vResourceName.add("attachments/"+attach.getId() + "_" + fileName +"_"+ "default_processed" + extName );
						vResourceModified.add(attach.getUpdated_at());
					}else { 
						vResourceName.add("attachments/"+attach.getId() + "_" + attach.getFile_file_name());
						vResourceModified.add(attach.getUpdated_at());
					}
				}
			}
			for(int i=0, s=vFileAttachments.size(); i<s; i++){
				Attachments attach = vFileAttachments.get(i);
				if(attach.getFile_file_name().length()>0){
					vResourceName.add("attachments/"+attach.getId() + "_" + attach.getFile_file_name());
					vResourceModified.add(attach.getUpdated_at());
				}
			}
			for(int i=0, s=vProducts.size(); i<s; i++){
				Products prod = vProducts.get(i);
				vResourceName.add("contexts/"+mLastSelectedCatalog.getContext_id()+"/product_"+prod.getId()+"_original.jpg"); vResourceModified.add(prod.getUpdated_at());
				vResourceName.add("contexts/"+mLastSelectedCatalog.getContext_id()+"/product_"+prod.getId()+"_preview.jpg"); vResourceModified.add(prod.getUpdated_at());
			}

			// Salvo il numero totale di risorse
			final int resourceCount = vResourceName.size();
			dcDialog.setTotalMaxProgress(resourceCount);

			// Setto i parametri di avvio del download delle risorse
			if(resourceCount > 0){
				ResourcesDownloader rd = new ResourcesDownloader(this, AppParams.getInstance().getServerResourcesUrl());
				rd.getRemoteMediaOnThread(vResourceName, vResourceModified, new Handler(){
					int totDownlaoded = 0;
					public void handleMessage(final Message message) {
						switch(message.what){
						// Fine download singola risorsa (ok / non ok)
						case ResourcesDownloader.MESSAGE_OK:
						case ResourcesDownloader.MESSAGE_ERROR:
							totDownlaoded++;
							dcDialog.setTotalProgress(totDownlaoded);
							break;

						// Avanzamento singola risorsa
						case ResourcesDownloader.MESSAGE_DOWNLOAD_PROGRESS:
							int totProgress = message.arg2;
							int partialProgress = message.arg1;
							dcDialog.setPartialMaxProgress(totProgress);
							dcDialog.setPartialProgress(partialProgress);
							break;

						// Download completato
						case ResourcesDownloader.MESSAGE_MULTI_DOWNLOAD_COMPLETED:
							dcDialog.dismiss();
							// The shelves are reloaded so the catalog now counts as local, then it
							// is opened if the caller asked for that.
							loadCatalogs();
							if(showWhenFinished){
								showCatalogFlip();
							}
							break;
						}
					}
				});
			}else{
				dcDialog.dismiss();
			}


			// Azzero la variabile delle notifiche
			AppParams.getInstance().removeNotifiedCatalog(mLastSelectedCatalog.getId());
			
		}catch(Exception E){
			com.belsaro.android.lib.log.Log.printException(this, E);
		}

	}// metodo


	/**
	 * Rimuovo le risorse del catalogo
	 */
	private void removeCatalogResources(){

		final DAOPages daoPages = AppDb.getInstance().getDAOFactory().getDAOPages();
		final DAOAttachments daoAttachments = AppDb.getInstance().getDAOFactory().getDAOAttachments();
		final DAOProducts daoProds = AppDb.getInstance().getDAOFactory().getDAOProducts();

		// Prendo i profili associati al catalogo
		final DAOCatalogsDistributionProfiles daoCatalogsDistributionProfiles = AppDb.getInstance().getDAOFactory().getDAOCatalogsDistributionProfiles();
		final DAODistributionProfilesSyncusers daoDistributionProfilesSyncusers = AppDb.getInstance().getDAOFactory().getDAODistributionProfilesSyncusers();
		final DAODistributionProfiles daoDistributionProfiles = AppDb.getInstance().getDAOFactory().getDAODistributionProfiles();

		// Cerco il DistributionProfiles
		try{

			// Prendo il DistributionProfiles per l'utente loggato e il catalogo attuale
			Vector<CatalogsDistributionProfiles> vOfCatProfile = daoCatalogsDistributionProfiles.getDistributionProfilesOfCatalog(mLastSelectedCatalog.getId());
			// The profile is used only to get the product sort field for the product query.
			DistributionProfiles profile = null;
			if(vOfCatProfile!=null && vOfCatProfile.size()>0){

				// Prendo lo username dall'app
				String username = AppParams.getInstance().getServerUser();

				// Ciclo i profili trovati
				for(CatalogsDistributionProfiles cp : vOfCatProfile){

					// Cerco il distribution profile sync user
					DistributionProfilesSyncusers profileUser = daoDistributionProfilesSyncusers.getRecord(username, cp.getDistribution_profile_id());
					if(profileUser!=null){

						// Prendo il distribution profile
						profile = daoDistributionProfiles.getRecord(profileUser.getDistribution_profile_id());
						break;
					}
				}
			}
			if (profile == null) profile = new DistributionProfiles();

			// Prendo le pagine, gli attachment e i prodotti del catalogo
			Vector<Pages> vPages = daoPages.getPagesOfCatalog(mLastSelectedCatalog.getId());
			Vector<Attachments> vHotspotAttachments = daoAttachments.getHotspotAttachmentsOfCatalog(mLastSelectedCatalog.getId());
			Vector<Products> vProducts = daoProds.getProductsOfContext(mLastSelectedCatalog.getContext_id(), AppParams.getInstance().getProfileProductListSortField(profile.getId()));
			Vector<Attachments> vFileAttachments = daoAttachments.getFileAttachmentsOfCatalog(mLastSelectedCatalog.getId());

			// Controllo se ci sono altri cataloghi locali per lo stesso contesto
			boolean removeProducts = true;
			for(Catalogs catalog : mListOfEnabledCatalogs){
				if(
						catalog.getContext_id() == mLastSelectedCatalog.getContext_id() && 
						catalog.getId() != mLastSelectedCatalog.getId() &&
						AppCatalog.isLocalResourcesFound(catalog)
						){
					removeProducts = false;
					break;
				}
			}

			// Creo il vettore dall nome delle risorse
			Vector<String> vPageFileName = new Vector<String>();
			Vector<String> vAttachmentFileName = new Vector<String>();
			Vector<String> vProductFileName = new Vector<String>();

			// Controllo le pagine
			for(int i=0, s=vPages.size(); i<s; i++){
				Pages page = vPages.get(i);
				// Escludo la cover_default
				if(!page.getImage_file_name().equalsIgnoreCase("cover_default.jpg")){
					vPageFileName.add("catalogs/"+mLastSelectedCatalog.getId()+"/page_"+page.getId()+"_default.jpg");
					vPageFileName.add("catalogs/"+mLastSelectedCatalog.getId()+"/page_"+page.getId()+"_thumb.jpg");
				}
			}
			FileManager.removeResource(vPageFileName);

			// Controllo gli attachment
			for(int i=0, s=vHotspotAttachments.size(); i<s; i++){
				Attachments attach = vHotspotAttachments.get(i);
				if(attach.getFile_file_name().length()>0){

					// Se e' un imagepagetransition usare il nome processato
					// "attachments/<id>_<nome>_default_processed<ext>"
					if(attach.getTyp().equals("imagepagetransition")) {

						String fileName = attach.getFile_file_name().substring(0, attach.getFile_file_name().lastIndexOf('.')); //nome_icona
						String extName = attach.getFile_file_name().substring(attach.getFile_file_name().lastIndexOf('.')); //.png, .jpeg
						vAttachmentFileName.add("attachments/"+attach.getId() + "_" + fileName +"_"+ "default_processed" + extName );

					}else { 
						vAttachmentFileName.add("attachments/"+attach.getId() + "_" + attach.getFile_file_name());	
					}				
				}
			}
			for(int i=0, s=vFileAttachments.size(); i<s; i++){
				Attachments attach = vFileAttachments.get(i);
				if(attach.getFile_file_name().length()>0){
					vAttachmentFileName.add("attachments/"+attach.getId() + "_" + attach.getFile_file_name());
				}
			}
			FileManager.removeResource(vAttachmentFileName);

			// Rimuovo le immagini dei prodotti se nessun altro catalogo locale le usa
			if(removeProducts){
				for(int i=0, s=vProducts.size(); i<s; i++){
					Products prod = vProducts.get(i);
					vProductFileName.add("contexts/"+mLastSelectedCatalog.getContext_id()+"/product_"+prod.getId()+"_original.jpg");
					vProductFileName.add("contexts/"+mLastSelectedCatalog.getContext_id()+"/product_"+prod.getId()+"_preview.jpg");
				}
				FileManager.removeResource(vProductFileName);
			}

			Toast.makeText(FrmCatalogsCovers.this, "Rimozione catalogo completata", Toast.LENGTH_SHORT).show();

			loadCatalogs();

		}catch(Exception E){
			com.belsaro.android.lib.log.Log.printException(this, E);
		}

	}// metodo

	
	/**
	 * Mi occupo di tutte le operazioni di chiusura della videata
	 */
	private void back(){
		confirmToExit();
	}


	/**
	 * Imposto il progress della support lib sul thread dell'activity
	 */
	private void setSupportProgressOnUIThread(final int progress){
		// setSupportProgress must run on the UI thread; this lets background callers use it.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setSupportProgress(progress);
			}
		});
	}


	/**
	 * Richiedo conferma per chiudere l'applicazione
	 */
	private void confirmToExit(){
		// The activity is captured so the dialog listener can close it.
		final FrmCatalogsCovers covers = this;
		FrmUtil.showDialog(
				this,
				getString(R.string.app_name), 
				getString(R.string.abbandonareapp),
				getString(R.string.ok), 
				getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						covers.finish();
					};
				}
		);
	}


	/**
	 * Visualizzo l'introduzione
	 */
	private void showIntro(){
		Intent intent = new Intent(this, FrmStartSplash.class);
		startActivity(intent);
		// Finishing this activity means the splash screen replaces the shelves.
		finish();
	}


	/**
	 * Visualizzo il menu ad albero
	 */
	private void showPopupTreeMenu(int itemId){
		// A new popup is made on each open, but it reuses the same inflated panel, so the tree and
		// its selection carry over. The popup is 60 percent wide.
		mTreeTagsPopup = new TreeTagsPopup(this);
		mTreeTagsPopup.setTreeMenu(mllPopupFilterPanel);
		mTreeTagsPopup.showWidthPercent(findViewById(itemId), 60);
	}


	/**
	 * Startup dell'activity 'About'
	 */
	private void showAbout(){
		AboutDialog ad = new AboutDialog(this);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Reloads the shelves and the tag tree when the about dialog closes.
				refreshData();
			}
		});
		ad.show();	 
	}


	/**
	 * Startup del gui activation
	 */
	private void showActivation(){
		ActivationDialog ad = new ActivationDialog(this);
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				// Reloads after activation so that the new user's profiles and catalogs are read.
				refreshData();
			}
		});
		ad.show();	 
	}


	/**
	 * Startup view of settings
	 */
	private void showSettings(){
		Intent intent = new Intent(this, FrmSettings.class);
		startActivityForResult(intent, 0);	
	}


	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate.
		unregisterReceiver(mHandleMessageReceiver);		
		super.onDestroy();
	}
	
    /**
     * A black frame that consumes every touch, so nothing underneath receives it.
     */
    static class FullscreenHolder extends FrameLayout {

        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

}// classe
