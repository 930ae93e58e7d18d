/*
 * Parses the file text as JSON and reads each "status_updates" entry's first "data" item for its
 * "post" text and its "timestamp" in seconds. Each post goes into one of three lists by the first
 * tier whose word it contains, stored as a date entry followed by the post entry. setWordFilter
 * must be called before searchPosts, which ends by opening a ResultsWindow with the counts and
 * lists.
 */
package sample;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFilter {

    private JSONObject jsonRead;
    private String[][] wordsFilter;
    private LinkedList<String> okPosts = new LinkedList<>();
    private LinkedList<String> badPosts = new LinkedList<>();
    private LinkedList<String> reallyBadPosts = new LinkedList<>();
    private int posts;

    public PostFilter(String content) {
        jsonRead = new JSONObject(content);
    }

    public void setWordFilter(String[][] words) {
        this.wordsFilter = words;
    }

    public void searchPosts() {
        // This lookup sits outside the try, so a missing "status_updates" key throws out of the
        // method and no results window opens.
        JSONArray statusUpdates = jsonRead.getJSONArray("status_updates");
        // posts counts every entry, including those skipped below for lacking data, post or
        // timestamp.
        posts = statusUpdates.length();

        for(int i = 0; i < posts; i++) {
            try {
                JSONObject statusUpdate = statusUpdates.getJSONObject(i);
                JSONArray post = statusUpdate.getJSONArray("data");
                JSONObject postObject = post.getJSONObject(0);
                String postContent  = postObject.getString("post");
                int timestamp = statusUpdate.getInt("timestamp");
                Date postDate = new Date(timestamp * 1000L); // *1000 is to convert seconds to milliseconds
                filterPost(postContent, postDate.toString());
            } catch(JSONException e) {
                //no post content found.
            }
        }

        System.out.println(String.valueOf(posts) + " posts found.");
        // Each stored post takes two list entries, so halving gives stored posts across all three
        // tiers: 3 posts make 6 entries, printed as 3.
        int totalposts = okPosts.size() + badPosts.size() + reallyBadPosts.size();
        System.out.println(String.valueOf(totalposts / 2) + " posts filtered to be bad.");

        createResults();
    }

    private void createResults() {
        new ResultsWindow(posts, okPosts, badPosts, reallyBadPosts);
    }

    //The post will be sorted into the bins depending on the string array it is found on.
    private void filterPost(String postContent, String date) {
        // Tiers are tried in order and the inner break stops at the first matching word in a tier,
        // but later tiers are still tried. The same String object is passed throughout, so
        // isRepeated finds a post already stored in an earlier tier and the most severe match
        // wins: with the defaults, a post holding "damn" and "idiot" lands in the middle list
        // only. Matching is case-sensitive substring, so "class" matches "ass".
        for(int idx = 0; idx < wordsFilter.length; idx++) {
            for (String word : wordsFilter[idx]) {
                boolean postInserted = false;
                // An empty word, as from an empty custom field, would match every post.
                if (!word.isEmpty() && postContent.contains(word)) {

                    //adds post and date to appropriate list.
                    switch (idx) {
                        case 0:
                            if (!isRepeated(postContent)) {
                                reallyBadPosts.add(date);
                                reallyBadPosts.add(postContent);
                            }
                            break;
                        case 1:
                            if (!isRepeated(postContent)) {
                                badPosts.add(date);
                                badPosts.add(postContent);
                            }
                            break;
                        case 2:
                            if(!isRepeated(postContent)) {
                                okPosts.add(date);
                                okPosts.add(postContent);
                            }
                            break;
                    }
                    postInserted = true;
                }
                if (postInserted) { break; }
            }
        }
    }

    //check if content is already in the lists
    private boolean isRepeated(String postContent) {
        for (String post : okPosts) {
            if (post == postContent)
                return true;
        }
        for (String post : badPosts) {
            if (post == postContent)
                return true;
        }
        for (String post : reallyBadPosts) {
            if (post == postContent)
                return true;
        }
        return false;
    }
}
