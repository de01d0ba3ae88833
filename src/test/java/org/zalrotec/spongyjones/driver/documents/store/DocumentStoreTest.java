package org.zalrotec.spongyjones.driver.documents.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalrotec.spongyjones.driver.TestSupport;
import org.zalrotec.spongyjones.util.ContentHashes;

@RunWith(RobolectricTestRunner.class)
public class DocumentStoreTest {

	@Before
	public void setUp() {
		TestSupport.newPhone();
		DocumentDatabaseHelper.init(RuntimeEnvironment.getApplication());
	}

	private static Document document(String uuid, String name, int principal) {
		Document document = new Document();
		document.uuid = uuid;
		document.name = name;
		document.key = "GRA-" + name;
		document.version = "2015-05-06";
		document.principal = principal;
		document.data = ("6801" + name.length()).getBytes();
		return document;
	}

	@Test
	public void savesFindsPrincipalAndDeletes() {
		DocumentStore store = DocumentStore.create();
		store.save(document("b-uuid", "Permit", 2));
		store.save(document("a-uuid", "Licence", 0));
		store.save(document("a-uuid", "Licence", 0));
		Document unnamed = document(null, "Copy", 1);
		store.save(unnamed);

		assertEquals(3, store.listAll().size());
		assertEquals(ContentHashes.hash(unnamed.data), unnamed.uuid);
		Document found = store.findByUuid("a-uuid");
		assertEquals("Licence", found.name);
		assertEquals("GRA-Licence", found.key);
		assertArrayEquals(document("a-uuid", "Licence", 0).data, found.data);
		assertEquals("a-uuid", store.findPrincipal().uuid);
		assertEquals("Copy", ((Document) store.listAll().get(0)).name);

		store.delete(found);
		assertNull(store.findByUuid("a-uuid"));
		assertNull(store.findPrincipal());
		store.deleteAll();
		assertEquals(0, store.listAll().size());
	}
}
