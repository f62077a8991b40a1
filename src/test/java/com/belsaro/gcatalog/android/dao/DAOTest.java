/*
 * Robolectric tests of the DAOs over the app's SQLite database. Each test inserts rows with raw
 * SQL and then checks which ids the DAO methods return and in what order. sql is public and static
 * so that the other test classes can seed the same database. ids turns result rows into an ordered
 * id list, so each assertion checks both which rows come back and their order.
 */
package com.belsaro.gcatalog.android.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.belsaro.gcatalog.android.app.App;
import com.belsaro.gcatalog.android.app.AppDb;
import com.belsaro.gcatalog.android.app.AppParams;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DAOTest
{
	private final DAOFactory f = AppDb.getInstance().getDAOFactory();

	/** Inserts the rows of a test */
	public static void sql(String... statements)
	{
		// Statements run one by one in the given order. INSERTs without a column list must match
		// the table's column order.
		for (String s : statements) AppDb.getInstance().getSqliteDb().execSQL(s);
	}

	private static <T> List<Integer> ids(Vector<T> rows, ToIntFunction<T> id)
	{
		// Keeps the order of the rows, so the assertions also check how each DAO sorts.
		return rows.stream().map(r -> id.applyAsInt(r)).collect(Collectors.toList());
	}

	@Test
	public void catalogsOfTheUserProfiles()
	{
		sql("INSERT INTO catalogs (id, context_id, name, active) VALUES (1, 5, 'Uno', 1), (2, 5, 'Due', 0), (3, 5, 'Tre', 1), (4, 5, 'Quattro', 1)",
			"INSERT INTO catalogs_distribution_profiles VALUES (1, 7), (2, 7), (3, 8), (1, 8), (4, 9)",
			"INSERT INTO distribution_profiles_syncusers VALUES (7, 'mario'), (8, 'mario'), (9, 'luigi')",
			"INSERT INTO contexts (id, company_id) VALUES (5, 3)");
		DAODistributionProfilesSyncusers users = f.getDAODistributionProfilesSyncusers();
		// mario is linked to profiles 7 and 8. Profile 9 belongs to luigi only, so
		// getRecord("mario", 9) is null.
		assertEquals(Arrays.asList(7, 8), ids(users.getfDistributionProfilesOfUser("mario"), u -> u.getDistribution_profile_id()));
		assertNotNull(users.getRecord("mario", 8));
		assertNull(users.getRecord("mario", 9));

		DAOCatalogsDistributionProfiles cdp = f.getDAOCatalogsDistributionProfiles();
		// Worked example: profiles 7 and 8 link (1,7), (2,7), (3,8) and (1,8), which gives 1, 1,
		// 2, 3. Catalog 1 comes back once per profile, in catalog-id order.
		Vector<Integer> catalogIds = new Vector<Integer>(ids(cdp.getCatalogsOfDistributionProfiles(new Vector<Integer>(Arrays.asList(7, 8))), c -> c.getCatalog_id()));
		assertEquals(Arrays.asList(1, 1, 2, 3), catalogIds);
		assertEquals(Arrays.asList(7, 8), ids(cdp.getDistributionProfilesOfCatalog(1), c -> c.getDistribution_profile_id()));

		DAOCatalogs catalogs = f.getDAOCatalogs();
		// From 1, 1, 2, 3, catalog 2 is dropped as inactive (active 0) and catalog 1 appears once,
		// giving 1, 3.
		assertEquals(Arrays.asList(1, 3), ids(catalogs.getActiveCatalogs(catalogIds), c -> c.getId()));
		assertEquals("Tre", catalogs.getRecord(3).getName());
		assertNull(catalogs.getRecord(99));
		assertEquals(3, f.getDAOContexts().getRecord(5).getCompany_id());
	}

	@Test
	public void productsInTheProfileSortOrder()
	{
		sql("INSERT INTO products (id, context_id, code, name) VALUES (1, 1, 'B2', 'Beta'), (2, 1, 'A1', 'Gamma'), (3, 1, 'C3', 'Alfa Omega'), (4, 2, 'A0', 'Alpha')");
		AppParams.getInstance().setValue("7|productlistsortfield", "code");
		String sort = AppParams.getInstance().getProfileProductListSortField(7);
		DAOProducts products = f.getDAOProducts();
		// Sorted by code: A1 (id 2), B2 (1), C3 (3). Product 4 belongs to context 2 and is left
		// out.
		assertEquals(Arrays.asList(2, 1, 3), ids(products.getProductsOfContext(1, sort), p -> p.getId()));
		// Picks the listed ids across contexts and sorts them by code: A0 (4), A1 (2), B2 (1).
		assertEquals(Arrays.asList(4, 2, 1), ids(products.getProducts(new Vector<Integer>(Arrays.asList(1, 2, 4)), sort), p -> p.getId()));
		// "ga" matches "Gamma" and "Alfa Omega" but not "Beta", and the matches come back in code
		// order A1, C3.
		assertEquals(Arrays.asList(2, 3), ids(products.searchProducts(1, "ga", sort), p -> p.getId()));
		// The sort field can be given directly; by name the order is Alfa Omega (3), Beta (1),
		// Gamma (2).
		assertEquals(Arrays.asList(3, 1, 2), ids(products.getProductsOfContext(1, "name"), p -> p.getId()));
	}

	@Test
	public void categoriesComeAfterTheirParents()
	{
		sql("INSERT INTO categories (id, context_id, parent_id, name) VALUES (1, 1, 0, 'Zeta'), (2, 1, 3, 'Figlia'), (3, 1, NULL, 'Alfa'), (4, 1, 2, 'Nipote'), (5, 2, 0, 'Altro')");
		// Both parent 0 and NULL count as top level, so Alfa (3) and Zeta (1) lead. Figlia (2)
		// follows its parent 3, and Nipote (4) follows its parent 2. Category 5 is in another
		// context.
		assertEquals(Arrays.asList(3, 1, 2, 4), ids(f.getDAOCategories().getContextCategories(1), c -> c.getId()));
	}

	@Test
	public void hotspotAttachmentsAndFileAttachments()
	{
		sql("INSERT INTO pages (id, catalog_id, number) VALUES (10, 1, 2), (11, 2, 1), (12, 1, 1)",
			"INSERT INTO hotspots (id, page_id, type) VALUES (1, 10, 1), (2, 11, 1)",
			"INSERT INTO attachments (id, attachable_type, attachable_id, typ) VALUES (30, 'Hotspot', 1, 'image'), (31, 'Hotspot', 2, 'image'),"
				+ " (32, 'Catalog', 1, 'file'), (33, 'Catalog', 2, 'file')");
		// Pages are ordered by number, not id: page 12 is number 1 and page 10 is number 2.
		assertEquals(Arrays.asList(12, 10), ids(f.getDAOPages().getPagesOfCatalog(1), p -> p.getId()));
		// Hotspot 2 sits on page 11, which belongs to catalog 2, so only hotspot 1 is returned.
		assertEquals(Arrays.asList(1), ids(f.getDAOHotspots().getCatalogHotspots(1), h -> h.getId()));
		DAOAttachments attachments = f.getDAOAttachments();
		// Joins through the hotspots of catalog 1, so only attachment 30 qualifies.
		assertEquals(Arrays.asList(30), ids(attachments.getHotspotAttachmentsOfCatalog(1, "Hotspot"), a -> a.getId()));
		// Only attachments whose attachable type is Catalog and whose id is catalog 1 are
		// returned, so 32 comes back.
		assertEquals(Arrays.asList(32), ids(attachments.getFileAttachmentsOfCatalog(1), a -> a.getId()));
	}

	@Test
	public void tagGroupsAndTheirTags()
	{
		sql("INSERT INTO tag_groups VALUES (1, 'Colori'), (2, 'Forme')",
			"INSERT INTO tags VALUES (1, 1, 'red', 'Rosso'), (2, 2, 'round', 'Tondo'), (3, 1, 'blue', 'Blu')",
			"INSERT INTO cat_tag_groups VALUES (1, 1, '|red|blue|')");
		assertEquals(Arrays.asList(1, 2), ids(f.getDAOTagGroup().getRecord(), g -> g.getId()));
		// Tags of group 1 come back in id order, red (1) then blue (3); round belongs to group 2.
		assertEquals(Arrays.asList("red", "blue"), f.getDAOTag().getTagOfTagGroup(1).stream().map(t -> t.getName()).collect(Collectors.toList()));
		assertEquals("|red|blue|", f.getDAOCatTagGroup().getTagGroupOfCatalog(1).getTags());
		// Catalog 2 has no cat_tag_groups row, so the lookup returns null rather than an empty
		// group.
		assertNull(f.getDAOCatTagGroup().getTagGroupOfCatalog(2));
	}
}
