// Stand-in for the app's backend: the seed data (stubs/backend-data.json) that BackendServer and DohServer start from.
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The data file's shape. JSON keys are the snake_case forms of these field names (first_name,
 * over_https_url, block_allow_list, ...).
 */
public final class BackendData {
    /** Where the seed file lives, relative to the repository root (the working directory of mvn). */
    public static final String DEFAULT_FILE = "stubs/backend-data.json";

    /** Written in a filter's over_https_url, replaced by the DoH stand-in's URL when one is set. */
    public static final String DOH_URL_PLACEHOLDER = "{doh_url}";

    public List<Account> accounts = new ArrayList<>();
    public List<Plan> plans = new ArrayList<>();
    /** Successive versions of the global block/allow list; the last one is the current list. */
    public List<ListVersion> globalBlockAllowList = new ArrayList<>();
    public List<String> vpnWhitelistAppIds = new ArrayList<>();
    public Update update = new Update();
    public Doh doh = new Doh();

    public static final class Account {
        public String username;
        public String password;
        /** The basic-auth key and secret handed out at sign-in; made up at sign-in when absent. */
        public String key;
        public String secret;
        public String id;
        public String email;
        public String firstName;
        public String lastName;
        /** As the API reports it: "Enabled" (active), "Cancelled" (inactive), "Pending" (signed up, not paid). */
        public String status;
        /** "Screen Accountability", "DNS Filtering". */
        public List<String> services = new ArrayList<>();
        /** "" or "free_account_upgrade". */
        public String upgradePath = "";
        public Filter filter;
        /** Successive versions of this user's block/allow list; the last one is the current list. */
        public List<ListVersion> blockAllowList = new ArrayList<>();
    }

    public static final class Filter {
        public String overHttpsUrl;
        public String cleanBrowsingLevel;
    }

    public static final class ListVersion {
        public int version;
        public List<Item> items = new ArrayList<>();
    }

    public static final class Item {
        public String name;
        /** "Block" or "Allow". */
        public String action;

        public Item() {
        }

        public Item(String name, String action) {
            this.name = name;
            this.action = action;
        }
    }

    public static final class Plan {
        public String id;
        public List<String> services = new ArrayList<>();
    }

    public static final class Update {
        /** Latest version on offer; a client at this version or newer is told "none". */
        public String latestVersion = "5.28.6";
        /** What a client older than latestVersion is told: "now" or "later". */
        public String recommendation = "later";
        public String appName = "Android Client";
        public String appDownloadLink = "";
        public String downloadPageLink = "";
        public String releaseNotesPageLink = "";
    }

    public static final class Doh {
        /** Names answered NXDOMAIN, with every name under them. */
        public List<String> blocked = new ArrayList<>();
        /** The A record given for every other name. */
        public String address = "127.0.0.1";
        /** The AAAA record given for every other name; none when null. */
        public String address6;
    }

    static Gson gson() {
        return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    }

    public static BackendData load(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return gson().fromJson(reader, BackendData.class);
        }
    }

    /** Loads {@link #DEFAULT_FILE}, looked up from the working directory. */
    public static BackendData loadDefault() throws IOException {
        return load(Paths.get(DEFAULT_FILE));
    }
}
