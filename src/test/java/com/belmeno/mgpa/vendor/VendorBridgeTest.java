/*
 * Tests VendorBridgeManager, which probes vendor game services in a fixed order and connects the
 * first one present. It also tests helpers the bridges share: payload builders, brand checks,
 * loggers and code tables. The vendor SDK classes here expose setPresent and static callback
 * fields. A test switches services on, lets checkVendorServer pick a bridge, fires the stored
 * callbacks and reads what reached the PhoneInfoListener. tearDown switches every service off and
 * clears both log proxies, because these are static and would otherwise carry into the next test.
 */
package com.belmeno.mgpa.vendor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.vendor.utils.LevelArrays;
import com.belmeno.mgpa.vendor.utils.OSUtil;
import com.belmeno.mgpa.vendor.utils.PhoneInfoListener;
import com.belmeno.mgpa.vendor.utils.SspVendorBridge;
import com.belmeno.mgpa.vendor.utils.VendorBridgeBase;
import com.belmeno.mgpa.vendor.utils.VendorCodeMapper;
import com.samsung.android.game.gamelib.GameServiceHelper;
import com.xiaomi.boostersdk.GameBoosterEngine;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class VendorBridgeTest {

  /**
   * Records each listener call as text: VendorKey updates as key=value and plain string keys as
   * key~value, so the assertions can tell which overload ran.
   */
  private final List<String> heard = new ArrayList<>();
  private final PhoneInfoListener listener = new PhoneInfoListener() {
    @Override public void onConnectFinished() { heard.add("finished"); }
    @Override public void onUpdatePhoneInfo(VendorKey key, String value) { heard.add(key + "=" + value); }
    @Override public void onUpdatePhoneInfo(String key, String value) { heard.add(key + "~" + value); }
  };

  @After
  public void tearDown() {
    GameServiceHelper.setPresent(false);
    com.samsung.android.game.gamelibnew.GameServiceHelper.setPresent(false);
    GameBoosterEngine.setPresent(false);
    SspVendorBridge.setPresent(false);
    com.belmeno.mgpa.vendor.utils.LogUtil.setProxy(null);
    com.belmeno.mgpa.deviceid.utils.LogUtil.setProxy(null);
  }

  @Test
  public void chainConnectsTheFirstPresentServiceElseFinishes() {
    // With no service present nothing connects: the result is null, and the listener still hears
    // that connecting finished.
    assertNull(VendorBridgeManager.checkVendorServer(listener));
    assertEquals(List.of("finished"), heard);

    heard.clear();
    // With two services present, the GameBoosterEngine one is chosen, so it is probed ahead of
    // SspVendorBridge.
    GameBoosterEngine.setPresent(true);
    SspVendorBridge.setPresent(true);
    IVendorBridge xiaomi = VendorBridgeManager.checkVendorServer(listener);
    assertEquals(VendorBridgeType.XIAOMI, xiaomi.getBridgeType());
    assertEquals(List.of("finished"), heard);
    // Connecting sends a first message to the engine on its own, before any game info is passed.
    assertEquals("{\"4\":\"0\"}", GameBoosterEngine.lastMessage);
    xiaomi.updateGameInfo(GameKey.FPS.getKey(), "60");
    // For this bridge, the FPS key goes out under the name fps with a number value, not a string.
    assertEquals("{\"fps\":60}", GameBoosterEngine.lastMessage);
    // SSP reports unavailable on the chosen bridge even though SspVendorBridge was also present.
    assertFalse(xiaomi.isSSPAvailable());

    // vendor callbacks reach the listener
    GameBoosterEngine.engineCallback.onThermalControlChanged(3);
    // A thermal callback becomes TEMPERATURE_LEVEL; a known system key maps to a VendorKey, while
    // an unknown one like battery is passed on as a plain string.
    GameBoosterEngine.systemCallback.systemCallback("spa_perf_config", "high");
    GameBoosterEngine.systemCallback.systemCallback("battery", "80");
    assertEquals(List.of("finished", "TEMPERATURE_LEVEL=3", "SPA_PERF_CONFIG=high", "battery~80"), heard);
  }

  @Test
  public void samsungCallbacksReachTheListener() {
    GameServiceHelper.setPresent(true);
    // With only the common GameServiceHelper present, its bridge type is the one chosen.
    assertEquals(VendorBridgeType.SAMSUNG_COMMON, VendorBridgeManager.checkVendorServer(listener).getBridgeType());
    GameServiceHelper.listener.systemCallBack(2);
    // resultCallBack adds nothing to the listener's record.
    GameServiceHelper.listener.resultCallBack(1, 0);
    // A payload that has rpic_set reports that value as SPA_PERF_CONFIG and ignores
    // spa_perf_config; without rpic_set, spa_perf_config is used; text that is not JSON is dropped
    // and reaches no listener.
    GameServiceHelper.toTGPACallback.totgpa("{\"rpic_set\":\"a\",\"spa_perf_config\":\"b\"}");
    GameServiceHelper.toTGPACallback.totgpa("{\"spa_perf_config\":\"b\"}");
    GameServiceHelper.toTGPACallback.totgpa("not json");
    assertEquals(List.of("finished", "TEMPERATURE_LEVEL=2", "SPA_PERF_CONFIG=a", "SPA_PERF_CONFIG=b"), heard);

    // When only the gamelibnew helper is present, the international bridge type is chosen, and
    // that helper's own listener field delivers temperature too.
    com.samsung.android.game.gamelibnew.GameServiceHelper.setPresent(true);
    GameServiceHelper.setPresent(false);
    assertEquals(VendorBridgeType.SAMSUNG_INTERNATIONAL, VendorBridgeManager.checkVendorServer(listener).getBridgeType());
    com.samsung.android.game.gamelibnew.GameServiceHelper.listener.systemCallBack(5);
    assertEquals("TEMPERATURE_LEVEL=5", heard.get(heard.size() - 1));
  }

  @Test
  public void payloadsPerVendor() {
    HashMap<Integer, String> map = new HashMap<>();
    // An empty map gives an empty JSON object.
    assertEquals("{}", VendorBridgeBase.buildGameInfoJson(map, VendorBridgeType.XIAOMI));
    map.put(GameKey.SCENE.getKey(), "7");
    // Key 9 has no name in the tables, so it stays as its number and its value stays a string.
    map.put(9, "100%");
    // The same scene key differs by bridge: sceneId with a number for one, scene with a string for
    // the other.
    assertEquals("{\"sceneId\":7,\"9\":\"100%\"}", VendorBridgeBase.buildGameInfoJson(map, VendorBridgeType.OPPO));
    assertEquals("{\"scene\":\"7\",\"9\":\"100%\"}", VendorBridgeBase.buildGameInfoJson(map, VendorBridgeType.VIVO_BINDER));
    assertEquals("{\"fps\":\"60\"}", VendorBridgeBase.buildPayload(GameKey.FPS.getKey(), "60", VendorBridgeType.OPPO_COSA));
    // buildPayload wraps a single key: the same FPS value comes out as lower-case fps or
    // upper-case FPS depending on the bridge type, as a string both times.
    assertEquals("{\"FPS\":\"60\"}", VendorBridgeBase.buildPayload(GameKey.FPS.getKey(), "60", VendorBridgeType.HUAWEI));
  }

  /**
   * Both OSUtil classes keep brand and manufacturer in static cache fields; nulling them through
   * reflection makes the next call read again, so each test's brand setup is seen.
   */
  private static void clearCache(Class<?> c) throws Exception {
    for (String name : new String[] {"sCacheBrand", "sCacheManufacturer"}) {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      f.set(null, null);
    }
  }

  @Test
  public void romDetectionLoggersAndAppContext() throws Exception {
    clearCache(OSUtil.class);
    // The proxy supplies the brand and manufacturer; the brand string alone passes isXiaomi, while
    // the manufacturer matches nothing.
    OSUtil.setProxy(new IVendorBridge.OSTool() {
      @Override public String getBrand() { return "Redmi"; }
      @Override public String getManufacturer() { return "unknown"; }
    });
    assertTrue(OSUtil.isXiaomi());
    assertFalse(OSUtil.isHuawei());
    // isHuawei also reads this system property, so overriding it changes the answer without a new
    // proxy or a cache reset.
    ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_14");
    assertTrue(OSUtil.isHuawei());
    // The proxy and cache are restored so later OSUtil calls use the real Build values.
    OSUtil.setProxy(null);
    clearCache(OSUtil.class);

    // The deviceid package has its own OSUtil with separate caches, so they are cleared
    // separately.
    Class<?> deviceOs = com.belmeno.mgpa.deviceid.utils.OSUtil.class;
    clearCache(deviceOs);
    // This OSUtil reads the manufacturer that ShadowBuild sets.
    ShadowBuild.setManufacturer("HONOR");
    assertTrue(com.belmeno.mgpa.deviceid.utils.OSUtil.isHonor());
    assertFalse(com.belmeno.mgpa.deviceid.utils.OSUtil.isOppo());
    clearCache(deviceOs);
    Context context = RuntimeEnvironment.getApplication();
    // isCoolpad asks the package manager whether that package is installed; installing it through
    // the shadow changes the answer.
    assertFalse(com.belmeno.mgpa.deviceid.utils.OSUtil.isCoolpad(context));
    PackageInfo coolpad = new PackageInfo();
    coolpad.packageName = "com.coolpad.deviceidsupport";
    shadowOf(context.getPackageManager()).installPackage(coolpad);
    assertTrue(com.belmeno.mgpa.deviceid.utils.OSUtil.isCoolpad(context));
    // checkAppExsits is true for the app's own package.
    assertTrue(com.belmeno.mgpa.deviceid.utils.OSUtil.checkAppExsits(context, context.getPackageName()));

    List<String> logs = new ArrayList<>();
    // Each package's LogUtil forwards to its own proxy and adds its own tag; print formats its
    // arguments first, so fps %d with 60 gives fps 60.
    com.belmeno.mgpa.vendor.utils.LogUtil.setProxy(new IVendorBridge.LogTool() {
      @Override public void debug(String msg) { logs.add("d " + msg); }
      @Override public void error(String msg) { logs.add("e " + msg); }
      @Override public void print(String msg) { logs.add("p " + msg); }
    });
    com.belmeno.mgpa.deviceid.utils.LogUtil.setProxy(new IDeviceIDGetter.LogTool() {
      @Override public void debug(String msg) { logs.add("d " + msg); }
      @Override public void error(String msg) { logs.add("e " + msg); }
      @Override public void print(String msg) { logs.add("p " + msg); }
    });
    com.belmeno.mgpa.vendor.utils.LogUtil.print("fps %d", 60);
    com.belmeno.mgpa.deviceid.utils.LogUtil.error("boom");
    assertEquals(List.of("p VendorBridge: fps 60", "e DeviceID: boom"), logs);

    // getGamePackageName answers with the running application's package.
    assertEquals(context.getPackageName(), com.belmeno.mgpa.vendor.utils.AppUtil.getGamePackageName());
  }

  @Test
  public void strategyAndCodeTables() {
    // Strategy codes are looked up by string, and an unmatched string gives NOT_FOUND rather than
    // null.
    assertEquals(VendorStrategy.BIG_CORE_AFFINITY, VendorStrategy.getStrategy("3"));
    assertEquals(VendorStrategy.NOT_FOUND, VendorStrategy.getStrategy("x"));
    // Worked values from the tables: code 4 maps to vendor code "5", level 3 maps to index 2, and
    // copyLevels(3) gives the levels 1 to 3.
    assertEquals("5", VendorCodeMapper.toVendorCode(4));
    assertEquals(2, LevelArrays.toIndex(3));
    assertArrayEquals(new int[] {1, 2, 3}, LevelArrays.copyLevels(3));
  }
}
