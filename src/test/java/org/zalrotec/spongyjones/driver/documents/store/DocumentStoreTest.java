package org.zalrotec.spongyjones.driver.documents.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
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
	public void parsedDocumentsKeepTheirVersionAndThoseWithoutUuidStayApart() throws Exception {
		assertEquals("2015-05-06", Document.fromJson(document("a-uuid", "Licence", 0).toJson()).version);

		DocumentStore store = DocumentStore.create();
		store.save(Document.fromJson(new JSONObject().put("doc_name", "Permit").put("doc_data", "6801")));
		store.save(Document.fromJson(new JSONObject().put("doc_name", "Card").put("doc_data", "6802")));
		assertEquals(2, store.listAll().size());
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
