/*
 * Builds a map from attachment file names to stored file paths out of the JSON field values of a
 * workflow session's form record, its child records and the forms of its other tasks. getFilesURL
 * walks one JSON array of form rows and decides, per widget type, how names pair with paths. It
 * recurses into subform rows. getSubformFileUrls applies getFilesURL to each child record.
 * getFileUrls and getAllFileUrls merge these maps with putAll, so a name found later overwrites an
 * earlier path. The session passed in is the only state, and it is read afresh on every call.
 */
package app.util;

import app.logging.Logger;

import com.cysavex.Models.AssetFormObject;
import com.cysavex.Models.TaskRecord;
import com.cysavex.Models.WorkflowInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUrlCollector  {

    /**
     * Source of the form record, the task list and the current task id.
     */
    WorkflowInstance session;

    public FileUrlCollector(WorkflowInstance session) {
        this.session = session;
    }

    /**
     * Merges the file maps of the direct children only, and a null child list gives an empty map.
     * Deeper nesting is reached through subform-widget rows inside each child's JSON.
     */
    private HashMap<String, String> getSubformFileUrls(AssetFormObject assetFormObject) {
        HashMap<String, String> fileHashMap = new HashMap<>();
        int i = 0;
        if (assetFormObject.getChildren() != null) {
            for (i = 0; i < assetFormObject.getChildren().size(); i++) {
                fileHashMap.putAll(getFilesURL(assetFormObject.getChildren().get(i).getFieldValueJson()));
            }
        }
        return fileHashMap;
    }

    /**
     * Exposes the private parser for tests and returns a copy of its map.
     */
    public static Map<String, String> parseEntityForTest(String value) {
        return new HashMap<>(getFilesURL(value));
    }

    /**
     * Returns an empty map for blank input. A JSONException that escapes a row's case stops the
     * loop, for example a row with no type or an element that is not an object. The entries
     * already gathered are still returned.
     */
    private static HashMap<String, String> getFilesURL(String fieldValueJson) {
        HashMap<String, String> fileHashMap = new HashMap<>();
        try {
            if (CommonUtils.isBlank(fieldValueJson)) {
                return fileHashMap;
            }
            JSONArray jArray = new JSONArray(fieldValueJson);

            int i = 0;

            String type = null;
            while (i < jArray.length()) {
                JSONObject jFormRow = (JSONObject) jArray.get(i);
                type = jFormRow.getString("type");
                JSONArray jNames = null;
                JSONArray jUrLs = null;
                String[] splitString = null;
                // Unknown widget types add nothing.
                switch (type) {
                    case "fileupload-widget":
                        try {
                            // value holds a JSON array of objects that each have a name. When
                            // values is present, name k is paired with values[k].file, so both
                            // arrays must line up by index.
                            jNames = new JSONArray(jFormRow.getString("value"));
                            if (jFormRow.has("values")) {
                                jUrLs = jFormRow.getJSONArray("values");
                                for (int k = 0; k < jUrLs.length(); k++) {
                                    JSONObject item = jUrLs.getJSONObject(k);
                                    fileHashMap.put(jNames.getJSONObject(k).getString("name"), item.getString("file"));
                                }
                            } else if (jNames.length() > 0) {
                                // Without values only the first name is mapped, to the fixed media
                                // folder path, the separator and that name. For example, a.pdf
                                // gives /images/media/app_data/a.pdf where the separator is /.
                                fileHashMap.put(jNames.getJSONObject(0).getString("name"), "/images/media/app_data" + File.separator + jNames.getJSONObject(0).getString("name"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "videocapture-widget":
                    case "audiocapture-widget":
                    case "staticmedia-widget":
                        // For these media types value is a comma-separated name list. Name k maps
                        // to values[k].file, and with no values nothing is added.
                        splitString = jFormRow.getString("value").split(",");
                        if (jFormRow.has("values")) {
                            jUrLs = jFormRow.getJSONArray("values");
                            for (int k = 0; k < jUrLs.length(); k++) {
                                JSONObject item = jUrLs.getJSONObject(k);
                                fileHashMap.put(splitString[k], item.getString("file"));
                            }
                        }
                        break;
                    case "wetsignaturecapture-widget": {
                        splitString = jFormRow.getString("value").split(",");
                        if (jFormRow.has("values")) {
                            jUrLs = jFormRow.getJSONArray("values");
                            for (int k = 0; k < jUrLs.length(); k++) {
                                JSONObject item = jUrLs.getJSONObject(k);
                                fileHashMap.put(splitString[k], item.getString("file"));
                            }
                        } else {
                            // A signature without values falls back to the media folder path for
                            // its first name. This is skipped when that name is blank, as with an
                            // empty value.
                            if (splitString.length > 0 && !CommonUtils.isBlank(splitString[0]))
                                fileHashMap.put(splitString[0], "/images/media/app_data" + File.separator + splitString[0]);
                        }
                        break;
                    }
                    case "imagecapture-widget":
                        try {
                            // Each item of an image row's value array carries both the name and
                            // the image path.
                            jNames = new JSONArray(jFormRow.getString("value"));
                            for (int k = 0; k < jNames.length(); k++) {
                                JSONObject item = jNames.getJSONObject(k);
                                // Items flagged make_media_copy are left out of the map and only
                                // logged.
                                if (!item.optBoolean("make_media_copy")) {
                                    fileHashMap.put(item.getString("name"), item.getString("image"));
                                    Logger.error("CopyImage", "Get file path in getFilesURL(): "+item.getString("image"));
                                } else {
                                    Logger.error("CopyImage", "Get copy file path in getFilesURL()");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "subform-widget":
                        try {
                            // A subform row's value is itself a row array, so it is parsed
                            // recursively and merged in.
                            fileHashMap.putAll(getFilesURL(jFormRow.getString("value")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                i++;
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
        }

        return fileHashMap;
    }

    /**
     * Skips the main record's own files and its children's files once its status is SAVED, but
     * still gathers from every task other than the current one. Any exception is printed and the
     * map built so far is returned.
     */
    public HashMap<String, String> getFileUrls() {
        HashMap<String, String> fileHashMap = new HashMap<>();
        try {
            AssetFormObject assetFormObject = session.getFormRecord();
            if (!assetFormObject.getStatus().equals("SAVED")) {
                fileHashMap.putAll(getFilesURL(assetFormObject.getFieldValueJson()));
                fileHashMap.putAll(getSubformFileUrls(session.getFormRecord()));
            }
            ArrayList<TaskRecord> tasks = session.getTasks();
            for (int i = 0; i < tasks.size(); i++) {
                // The session's current task is left out.
                if (tasks.get(i).getLocalId() != session.getTaskId()) {
                    fileHashMap.putAll(getFilesURL(tasks.get(i).getTaskForm().getFieldValueJson()));
                    fileHashMap.putAll(getSubformFileUrls(tasks.get(i).getTaskForm()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileHashMap;
    }

    /**
     * Works like getFileUrls but includes the main record and its children whatever their status.
     */
    public HashMap<String, String> getAllFileUrls() {
        HashMap<String, String> fileHashMap = new HashMap<>();
        try {
            fileHashMap.putAll(getFilesURL(session.getFormRecord().getFieldValueJson()));
            fileHashMap.putAll(getSubformFileUrls(session.getFormRecord()));
            ArrayList<TaskRecord> tasks = session.getTasks();
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getLocalId() != session.getTaskId()) {
                    fileHashMap.putAll(getFilesURL(tasks.get(i).getTaskForm().getFieldValueJson()));
                    fileHashMap.putAll(getSubformFileUrls(tasks.get(i).getTaskForm()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileHashMap;
    }
}
