/*
 * Parses a JSON array string into a list of Prompt objects, one for each element and in array
 * order. Each Prompt reads its prompt, identifier and level with optString. The constructor is
 * package-private, so only classes in com.cysavex.Models can build a list from raw text.
 */
package com.cysavex.Models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromptList {
    private List<Prompt> prompts;

    PromptList(String jsonResp) {
        try {
            // Malformed text throws JSONException here before prompts is assigned, so after the
            // stack trace is printed, getPrompts returns null.
            JSONArray promptsJSON = new JSONArray(jsonResp);
            prompts = new ArrayList<>();
            for (int i = 0; i < promptsJSON.length(); i++) {
                prompts.add(new Prompt(promptsJSON.optJSONObject(i)));
            }
            setPrompts(prompts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<Prompt> getPrompts() {
        return prompts;
    }

    public void setPrompts(List<Prompt> prompts) {
        this.prompts = prompts;
    }

    public static class Prompt {
        private String prompt;
        private String identifier;
        private String level;

        /**
         * optString turns missing keys into "", so fields built from JSON are never null.
         */
        public Prompt(JSONObject jsonPrompt) {
            setPrompt(jsonPrompt.optString("prompt"));
            setIdentifier(jsonPrompt.optString("identifier"));
            setLevel(jsonPrompt.optString("level"));
        }

        public String getIdentifier() {
            return identifier;
        }

        public String getLevel() {
            return level;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }
    }

}
