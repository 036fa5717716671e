package util.ddl.transport;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Profile {
    private static char[] encoded = {};
    private static long seed;

    static {
        seed = 2575310248694830092L;
    }

    private String id;
    private String name;
    private String url;
    private String email;
    private String phone;
    private String status;
    private List<String> tags;

    private Profile() {
    }

    // Decodes a string stored in the shared character table
    private static String decode(int offset, char mask, int length) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (int) (encoded[offset + index] ^ index * seed ^ mask);
        }
        return new String(chars);
    }

    public static Profile fromJson(JSONObject json) {
        Profile profile = new Profile();
        profile.id = json.optString(decode(0, '\0', 10).intern(), null);
        profile.name = json.optString(decode(10, '\u4d4a', 4).intern(), null);
        profile.url = json.optString(decode(14, '\u44b6', 7).intern(), null);
        profile.email = json.optString(decode(21, '\u07fd', 5).intern());
        profile.phone = json.optString(decode(26, '\0', 10).intern(), null);
        profile.status = json.optString(decode(36, '\ude12', 7).intern(), null);
        JSONArray array = json.optJSONArray(decode(43, '\0', 13).intern());
        profile.tags = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                profile.tags.add(array.optString(i));
            }
        }
        return profile;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    // The encrypted document that its JSON parsing keeps in phone
    public String getPayload() {
        return phone;
    }

    public List<String> getTags() {
        return tags;
    }

    @Override
    public String toString() {
        String n = decode(56, '\ue2b7', 1).intern();
        String s = decode(57, '\uaba2', 2).intern();
        String c = decode(59, '\u0e1a', 1).intern();
        String q = decode(60, '\0', 3).intern();
        return (id == null ? n : id)
                + s +
                c + (name == null ? n : name) + q +
                c + (url == null ? n : url) + q +
                c + (email == null ? n : email) + q +
                c + (phone == null ? n : phone) + q +
                c + (status == null ? n : status) + q +
                c + (tags == null ? n : tags) + q;
    }
}
