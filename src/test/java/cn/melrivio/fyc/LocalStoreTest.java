/*
 * Tests the app's local store through the running application: saving and listing logged-in users,
 * writing and reading draft sections by car plate, and reading car types, provinces and cities
 * from the database shipped with the app.
 */
package cn.melrivio.fyc;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.melrivio.fyc.buss.DraftManager;
import cn.melrivio.fyc.buss.UserManager;
import cn.melrivio.fyc.db.ExtendsDataBaseHelper;
import cn.melrivio.fyc.model.CarType;
import cn.melrivio.fyc.model.City;
import cn.melrivio.fyc.model.DetectionResult;
import cn.melrivio.fyc.model.Province;
import cn.melrivio.fyc.model.User;

/** The local store, through the application that the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the state Screens.fresh sets up.
		Screens.fresh();
	}

	/**
	 * Builds a user whose real name follows from its id, for example "name alice".
	 */
	private static User user(String id, String pwd, boolean remember) {
		User u = new User();
		u.setUserId(id);
		u.setPassword(pwd);
		u.setRealName("name " + id);
		u.setRemPSW(remember);
		return u;
	}

	@Test
	public void loggedInUsersAreSavedAndListedLastLoginFirst() throws Exception {
		UserManager um = UserManager.getInstance();
		assertTrue(um.addLoginUser(user("alice", "md5a", true)));
		// The short sleeps give each login a distinct time, so the last-login-first order is
		// fixed.
		Thread.sleep(5);
		assertTrue(um.addLoginUser(user("bob", "md5b", false)));
		Thread.sleep(5);
		// Logging in alice again updates her entry: the list still holds two users, alice comes
		// first and her password becomes md5a2.
		assertTrue(um.addLoginUser(user("alice", "md5a2", true)));

		List<User> users = um.getUsersInfo();
		assertEquals(2, users.size());
		assertEquals("alice", users.get(0).getUserId());
		assertEquals("bob", users.get(1).getUserId());
		assertEquals("md5a2", um.getUserInfo("alice").getPassword());
		assertNull(um.getUserInfo("carol"));
		// An empty user id is refused.
		assertFalse(um.addLoginUser(user("", "x", true)));
	}

	@Test
	public void draftSectionsAreWrittenAndReadBack() {
		Context c = RuntimeEnvironment.getApplication();
		DraftManager dm = DraftManager.getInstance();
		// Two sections written for the same plate end up in one draft, each with its own result
		// and status.
		assertTrue(dm.addDraft("京A12345", "VIN1", "", DraftManager.KEY_FIRE, "owner", "", "", "{\"a\":1}", 1,
				DraftManager.KEY_FIRE_COMPLETE, "3", DraftManager.KEY_FIRE_NUMBER, "[true]", "", null, null, c));
		assertTrue(dm.addDraft("京A12345", "VIN1", "", DraftManager.KEY_DIP, "owner", "", "", "{\"b\":2}", 2,
				DraftManager.KEY_DIP_COMPLETE, "1", DraftManager.KEY_DIP_NUMBER, "[]", "", null, null, c));
		// Status 3 is refused; 1 and 2 are the only statuses these tests accept.
		assertFalse("status outside 0..2 is refused", dm.addDraft("京A12345", "", "", DraftManager.KEY_FIRE, "", "", "",
				"{}", 3, DraftManager.KEY_FIRE_COMPLETE, "", DraftManager.KEY_FIRE_NUMBER, "", "", null, null, c));
		assertFalse("unknown section is refused", dm.addDraft("京A12345", "", "", "wheels", "", "", "", "{}", 1,
				DraftManager.KEY_FIRE_COMPLETE, "", DraftManager.KEY_FIRE_NUMBER, "", "", null, null, c));

		DetectionResult d = dm.getDraftByCarPlate("京A12345", "", c);
		assertEquals("VIN1", d.getCarVin());
		assertEquals("{\"a\":1}", d.getFireDetection().getResult());
		assertEquals(1, d.getFireDetection().getStatus());
		assertEquals("{\"b\":2}", d.getDipDetection().getResult());
		assertEquals(2, d.getDipDetection().getStatus());

		// Once deleted, the draft can no longer be read back by its plate.
		assertTrue(dm.deleteDraft("京A12345", "", c));
		assertNull(dm.getDraftByCarPlate("京A12345", "", c));
	}

	@Test
	public void carTypesProvincesAndCitiesComeFromTheShippedDatabase() {
		Context c = RuntimeEnvironment.getApplication();
		List<CarType> types = ExtendsDataBaseHelper.getCarTypes(c);
		assertFalse(types.isEmpty());
		List<Province> provinces = ExtendsDataBaseHelper.getProvince(c);
		assertFalse(provinces.isEmpty());
		// The cities are asked for by the first province's id, passed as a string.
		List<City> cities = ExtendsDataBaseHelper.getCity(c, String.valueOf(provinces.get(0).getId()));
		assertFalse(cities.isEmpty());
	}
}
