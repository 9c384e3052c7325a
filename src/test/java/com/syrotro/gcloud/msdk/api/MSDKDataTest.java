/*
 * Checks that the SDK's JSON model classes parse from text or a JSONObject, fill shared result
 * fields and nested typed lists, and write themselves back out so that a second parse gives the
 * same values. Each test builds its models from literals, so the tests share no state and can run
 * in any order. Malformed or mistyped input surfaces as JSONException. MSDKMessageModel.parse
 * instead falls back to default values for missing keys.
 */
package com.syrotro.gcloud.msdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrotro.gcloud.msdk.api.account.MSDKAccountRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKFriendRet;
import com.syrotro.gcloud.msdk.api.lbs.MSDKLBSRelationRet;
import com.syrotro.gcloud.msdk.api.message.MSDKArgument;
import com.syrotro.gcloud.msdk.api.message.MSDKArgumentType;
import com.syrotro.gcloud.msdk.api.message.MSDKMessageModel;
import com.syrotro.gcloud.msdk.api.message.MSDKReceiveMessageModel;
import com.syrotro.gcloud.msdk.api.notice.MSDKNoticeRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON models exchanged with the native core and the script VM. */
@RunWith(RobolectricTestRunner.class)
public class MSDKDataTest {

    @Test
    public void friendRetReadsInheritedFieldsAndListAndWritesThemBack() throws Exception {
        // Fields such as methodNameID, thirdCode and extra sit outside the friend list, so this
        // literal checks that the friend constructor fills the shared result fields as well as its
        // own list.
        String json = "{\"methodNameID\":212,\"retCode\":0,\"retMsg\":\"success\",\"thirdCode\":7,"
                + "\"extraJson\":{\"k\":1},\"extra\":\"x\",\"friendInfoList\":["
                + "{\"openid\":\"o1\",\"userName\":\"Ann\",\"gender\":2},{\"openid\":\"o2\"}]}";
        MSDKFriendRet ret = new MSDKFriendRet(json);
        assertEquals(212, ret.methodNameID);
        assertEquals(7, ret.thirdCode);
        // extraJson holds an object in the input but is read as a String, so the constructor keeps
        // the object's JSON text; {"k":1} comes back with no spaces.
        assertEquals("{\"k\":1}", ret.extraJson);
        assertEquals(2, ret.friendInfoList.size());
        assertEquals("Ann", ret.friendInfoList.get(0).userName);
        assertEquals(2, ret.friendInfoList.get(0).gender);
        // The second friend carries only openid, which shows that a partial element still parses
        // and leaves its other fields at their defaults.
        assertEquals("o2", ret.friendInfoList.get(1).openid);

        // Round trip: the object constructor is fed the model's own output, so any field that
        // toJSONString drops makes one of the checks below fail.
        MSDKFriendRet back = new MSDKFriendRet(new JSONObject(ret.toJSONString()));
        assertEquals(212, back.methodNameID);
        assertEquals("x", back.extra);
        assertEquals("Ann", back.friendInfoList.get(0).userName);
        // Absent fields are left out on output rather than written as empty values, so the second
        // friend, which had no userName, still has no such key after serialization.
        assertFalse(new JSONObject(ret.toJSONString()).getJSONArray("friendInfoList").getJSONObject(1).has("userName"));
    }

    @Test
    public void noticeRetBuildsNoticesWithNestedObjectAndInnerList() throws Exception {
        // Three levels deep: each notice holds an object (textInfo) and its own list (picUrlList),
        // and each of these must become a typed model.
        MSDKNoticeRet ret = new MSDKNoticeRet("{\"reqID\":\"r\",\"noticeInfoList\":[{\"noticeID\":5,"
                + "\"textInfo\":{\"noticeTitle\":\"T\"},\"picUrlList\":[{\"noticePicUrl\":\"u\",\"screenDir\":1}]}]}");
        assertEquals(5, ret.noticeInfoList.get(0).noticeID);
        assertEquals("T", ret.noticeInfoList.get(0).textInfo.noticeTitle);
        assertEquals("u", ret.noticeInfoList.get(0).picUrlList.get(0).noticePicUrl);
    }

    @Test
    public void lbsRelationRetFillsPersonsWithTheirSuperclassFields() throws Exception {
        // isLost is given as a string and distance as a decimal; the timestamp exceeds the int
        // range, so it must be read as a long to survive intact.
        MSDKLBSRelationRet ret = new MSDKLBSRelationRet("{\"isLost\":\"0\",\"personList\":"
                + "[{\"openid\":\"p\",\"distance\":1.5,\"timestamp\":1700000000000}]}");
        assertEquals("p", ret.personList.get(0).openid);
        assertEquals(1.5, ret.personList.get(0).distance, 0);
        assertEquals(1700000000000L, ret.personList.get(0).timestamp);
    }

    @Test
    public void codeConstructorsPutTheMethodAndTheCodeInTheirFields() {
        // The arguments come in a different order from the fields: 0 lands in retCode and 1311 in
        // methodNameID, so swapped parameters would show up in these checks.
        MSDKAccountRet account = new MSDKAccountRet(0, 1311, 1, "{}");
        assertEquals(1311, account.methodNameID);
        assertEquals(0, account.retCode);
        assertEquals(1, account.channelID);
        assertEquals("{}", account.extraJson);
        // This constructor takes the method ID first: 1212 goes to methodNameID, 3 to retCode,
        // "bad" to retMsg and 44 to thirdCode; the fifth argument is not checked.
        MSDKLBSRelationRet lbs = new MSDKLBSRelationRet(1212, 3, "bad", 44, "third");
        assertEquals(1212, lbs.methodNameID);
        assertEquals(3, lbs.retCode);
        assertEquals("bad", lbs.retMsg);
        assertEquals(44, lbs.thirdCode);
    }

    @Test
    public void badOrMistypedJsonThrows() throws Exception {
        try {
            // Malformed text fails in the JSON parser itself, before any field is read.
            new MSDKWebViewReqInfo("{not json");
            fail();
        } catch (JSONException expected) {
        }
        try {
            // A field of the wrong type also throws: screenType must be numeric, so "wide" is
            // rejected rather than given a default.
            new MSDKWebViewReqInfo("{\"url\":\"u\",\"screenType\":\"wide\"}");
            fail();
        } catch (JSONException expected) {
        }
        // The number 2 must equal WEBVIEW_SCREEN_PORTRAIT, so changing that constant breaks this
        // check; isBrowser is read from a JSON boolean.
        MSDKWebViewReqInfo ok = new MSDKWebViewReqInfo("{\"url\":\"u\",\"screenType\":2,\"isBrowser\":true}");
        assertEquals(MSDKWebViewReqInfo.WEBVIEW_SCREEN_PORTRAIT, ok.screenType);
        assertTrue(ok.isBrowser);
    }

    @Test
    public void scriptVmMessagesEncodeAndParse() throws Exception {
        // The string argument contains a quote, which the encoder must escape so that the parse
        // below recovers x"y intact.
        MSDKMessageModel model = new MSDKMessageModel("tools", "m", new ArrayList<>(Arrays.asList(
                new MSDKArgument(MSDKArgumentType.MSDKArgumentType_NUMBER, "a", 5),
                new MSDKArgument(MSDKArgumentType.MSDKArgumentType_STRING, "b", "x\"y"))),
                MSDKArgumentType.MSDKArgumentType_VOID);
        // Encode, then parse: the parsed arguments are read back through the raw argsJson text,
        // which is why the check reopens it as JSON and reads args[1].value.
        MSDKMessageModel parsed = MSDKMessageModel.parse(model.toJsonString());
        assertEquals("m", parsed.method);
        assertEquals(MSDKArgumentType.MSDKArgumentType_VOID, parsed.returnType);
        JSONObject second = new JSONObject(parsed.argsJson).getJSONArray("args").getJSONObject(1);
        assertEquals("x\"y", second.getString("value"));

        // A message with only a module does not throw. Instead, method becomes the empty string
        // and returnType becomes UNDEFINE, so a missing field shows only as these defaults.
        MSDKMessageModel broken = MSDKMessageModel.parse("{\"module\":\"tools\"}");
        assertEquals("tools", broken.module);
        assertEquals("", broken.method);
        assertEquals(MSDKArgumentType.MSDKArgumentType_UNDEFINE, broken.returnType);

        // The receive model is strict where MSDKMessageModel is lenient: observerID is required,
        // and the next block shows that leaving it out throws JSONException.
        assertEquals(3, MSDKReceiveMessageModel.parse("{\"module\":\"m\",\"observerID\":3,\"args\":\"{}\"}").observerID);
        try {
            MSDKReceiveMessageModel.parse("{\"module\":\"m\"}");
            fail();
        } catch (JSONException expected) {
        }
    }
}
