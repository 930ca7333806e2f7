/*
 * Reads and writes the app's stored settings in the shared preferences file named
 * "CyrusPreferences". Each accessor returns a field bound to one key with its default: an empty
 * string for text, false for rememberMe and 0 for voterScroll. An absent key therefore reads as
 * that default. Writes go through the editor from edit(), whose methods return typed fields for
 * the same keys, and the changes are stored when the editor is applied.
 */
package com.belnodor.cyrusmobile.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class CyrusPreferences_
    extends SharedPreferencesHelper {

    /**
     * MODE_PRIVATE keeps the file to this app. Every instance made with any context of the app
     * opens the same file, so they all see each other's saved values.
     */
    public CyrusPreferences_(Context context) {
        super(context.getSharedPreferences("CyrusPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Each call makes a new editor over the same preferences; edits made through one are not
     * visible through get() until that editor is applied.
     */
    public CyrusPreferences_.CyrusPreferencesEditor_ edit() {
        return new CyrusPreferences_.CyrusPreferencesEditor_(getSharedPreferences());
    }

    /**
     * Keys are the literal strings here and must match the editor's keys below letter for letter,
     * since reads and writes meet only through the key.
     */
    public StringPrefField user_id() {
        return stringField("user_id", "");
    }

    public StringPrefField ses_id() {
        return stringField("ses_id", "");
    }

    public StringPrefField sendGps() {
        return stringField("sendGps", "");
    }

    public StringPrefField list_id() {
        return stringField("list_id", "");
    }

    public StringPrefField survey_id() {
        return stringField("survey_id", "");
    }

    public StringPrefField userName() {
        return stringField("userName", "");
    }

    public StringPrefField userPassword() {
        return stringField("userPassword", "");
    }

    public StringPrefField userAccount() {
        return stringField("userAccount", "");
    }

    /**
     * Reads false until something stores true, so a fresh install behaves as if the option were
     * off.
     */
    public BooleanPrefField rememberMe() {
        return booleanField("rememberMe", false);
    }

    /**
     * The JSON and cache keys hold text only; this class does no parsing, so any shape check falls
     * to the code that reads them.
     */
    public StringPrefField dispositionJSON() {
        return stringField("dispositionJSON", "");
    }

    public StringPrefField walkListJSON() {
        return stringField("walkListJSON", "");
    }

    public StringPrefField householdJSON() {
        return stringField("householdJSON", "");
    }

    public StringPrefField surveyJSON() {
        return stringField("surveyJSON", "");
    }

    /**
     * walklistID and walkListJSON differ in case, and keys are case sensitive, so they are
     * separate entries.
     */
    public StringPrefField walklistID() {
        return stringField("walklistID", "");
    }

    public StringPrefField householdId() {
        return stringField("householdId", "");
    }

    public StringPrefField dispositionCache() {
        return stringField("dispositionCache", "");
    }

    public StringPrefField surveyCache() {
        return stringField("surveyCache", "");
    }

    public StringPrefField userType() {
        return stringField("userType", "");
    }

    public StringPrefField precinctName() {
        return stringField("precinctName", "");
    }

    public StringPrefField precinctJSON() {
        return stringField("precinctJSON", "");
    }

    public StringPrefField precinctVoterJSON() {
        return stringField("precinctVoterJSON", "");
    }

    public StringPrefField precinctVoterStatus() {
        return stringField("precinctVoterStatus", "");
    }

    public StringPrefField voterFilter() {
        return stringField("voterFilter", "");
    }

    /**
     * An absent value reads as 0, the same as a stored 0, so this field cannot tell the two apart.
     */
    public IntPrefField voterScroll() {
        return intField("voterScroll", 0);
    }

    public StringPrefField changeSet() {
        return stringField("changeSet", "");
    }

    /**
     * The editor's self type lets each field's put return the editor, so several puts can be
     * chained before one apply.
     */
    public static final class CyrusPreferencesEditor_
        extends EditorHelper<CyrusPreferences_.CyrusPreferencesEditor_> {

        /**
         * Package-private, so outside code gets an editor only through edit().
         */
        CyrusPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        /**
         * Editor fields carry no defaults; each one names only the key that its put writes.
         */
        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> user_id() {
            return stringField("user_id");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> ses_id() {
            return stringField("ses_id");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> sendGps() {
            return stringField("sendGps");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> list_id() {
            return stringField("list_id");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> survey_id() {
            return stringField("survey_id");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> userName() {
            return stringField("userName");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> userPassword() {
            return stringField("userPassword");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> userAccount() {
            return stringField("userAccount");
        }

        /**
         * Writes a boolean under rememberMe to match the reader's booleanField; a value of another
         * type stored under this key would make the reader's getBoolean fail.
         */
        public BooleanPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> rememberMe() {
            return booleanField("rememberMe");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> dispositionJSON() {
            return stringField("dispositionJSON");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> walkListJSON() {
            return stringField("walkListJSON");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> householdJSON() {
            return stringField("householdJSON");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> surveyJSON() {
            return stringField("surveyJSON");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> walklistID() {
            return stringField("walklistID");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> householdId() {
            return stringField("householdId");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> dispositionCache() {
            return stringField("dispositionCache");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> surveyCache() {
            return stringField("surveyCache");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> userType() {
            return stringField("userType");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> precinctName() {
            return stringField("precinctName");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> precinctJSON() {
            return stringField("precinctJSON");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> precinctVoterJSON() {
            return stringField("precinctVoterJSON");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> precinctVoterStatus() {
            return stringField("precinctVoterStatus");
        }

        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> voterFilter() {
            return stringField("voterFilter");
        }

        /**
         * Writes an int, the type that voterScroll() reads back.
         */
        public IntPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> voterScroll() {
            return intField("voterScroll");
        }

        /**
         * Like every key, changeSet appears three times, in the interface, the reader above and
         * this editor method, each time with the same literal.
         */
        public StringPrefEditorField<CyrusPreferences_.CyrusPreferencesEditor_> changeSet() {
            return stringField("changeSet");
        }

    }

}
