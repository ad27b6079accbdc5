/*
 * Persists simple preference values twice: each put writes the value as text to a file named after
 * the key, inside a per-name folder under the app's files directory, and also stages it in an
 * Android SharedPreferences editor. Reads parse the key's file, when it exists, into the default
 * passed to SharedPreferences. So a stored SharedPreferences entry wins, and the file copy fills
 * in only when that entry is absent. File writes and deletes happen at once, while
 * SharedPreferences changes land only when commit() is called on the same Editor.
 */
package com.kd.SmartTokRus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class PreferenceUtil {
    public static SafePreferences getSafePreferences(Context context, String name) {
        return new SafePreferences(context, name);
    }

    // Mirrors every value into a file per key in the app's own files folder, next to the regular SharedPreferences.
    public static class SafePreferences {
        /**
         * Inner (non-static) class, so each Editor reads the enclosing instance's
         * sharedPreferences and preferencePath; obtain one through edit().
         */
        public class Editor {
            private SharedPreferences.Editor editor;

            public Editor() {
                editor = sharedPreferences.edit();
            }

            public Editor putBoolean(String key, boolean value) {
                FileOutputStream fos = null;
                try {
                    // preferencePath ends with a slash, so the key is appended directly: key
                    // "token" becomes ".../shared_prefs/<name>/token".
                    File sharedPrefFile = new File(String.format("%s%s", preferencePath, key));

                    // Passing false truncates any existing file, so each put replaces the previous
                    // text instead of appending.
                    fos = new FileOutputStream(sharedPrefFile, false);
                    fos.write(Boolean.toString(value).getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // fos stays null if the file could not be opened; the NullPointerException
                        // that follows is swallowed by the empty catch.
                        fos.close();
                    } catch (Exception ex) {
                    }
                }

                // Only staged here; it reaches SharedPreferences on commit(), whereas the file
                // above is already written.
                editor.putBoolean(key, value);
                return this;
            }

            public Editor putInt(String key, int value) {
                FileOutputStream fos = null;
                try {
                    File sharedPrefFile = new File(String.format("%s%s", preferencePath, key));

                    fos = new FileOutputStream(sharedPrefFile, false);
                    fos.write(Integer.toString(value).getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                    }
                }

                editor.putInt(key, value);
                return this;
            }

            public Editor putLong(String key, long value) {
                FileOutputStream fos = null;
                try {
                    File sharedPrefFile = new File(String.format("%s%s", preferencePath, key));

                    fos = new FileOutputStream(sharedPrefFile, false);
                    fos.write(Long.toString(value).getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                    }
                }

                editor.putLong(key, value);
                return this;
            }

            public Editor putString(String key, String value) {
                FileOutputStream fos = null;
                try {
                    File sharedPrefFile = new File(String.format("%s%s", preferencePath, key));

                    fos = new FileOutputStream(sharedPrefFile, false);
                    // A null value throws here after the file was opened and truncated, leaving an
                    // empty file that getString later uses as its default.
                    fos.write(value.getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        fos.close();
                    } catch (Exception ex) {
                    }
                }

                editor.putString(key, value);
                return this;
            }

            public Editor remove(String key) {
                // delete() returns false when no file exists; the result is ignored, so removing a
                // missing key still stages the SharedPreferences removal.
                new File(String.format("%s%s", preferencePath, key)).delete();

                editor.remove(key);
                return this;
            }

            public boolean commit() {
                // The result reflects only the SharedPreferences commit; the file writes made by
                // earlier puts are not part of it.
                return editor.commit();
            }

            public Editor clear() {
                // Hands the whole per-name folder path, trailing slash included, to
                // Utils.deleteFolder before staging the SharedPreferences clear.
                Utils.deleteFolder(String.format("%s", preferencePath));
                editor.clear();
                return this;
            }
        }

        private SharedPreferences sharedPreferences;
        private String preferencePath;

        public SafePreferences(Context context, String name) {
            // Example: with getFilesDir() "/x/files" and name "app", the path is
            // "/x/files/shared_prefs/app/".
            preferencePath = String.format("%s/shared_prefs/%s/",
                    context.getFilesDir(),
                    name);

            File preferenceDir = new File(preferencePath);
            // Creates any missing parent folders; a false return when the folder already exists is
            // ignored.
            preferenceDir.mkdirs();

            try {
                sharedPreferences = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
            } catch (Exception ignored) {
            } catch (Error ignored) {
            }
            // The field ends up holding this MODE_PRIVATE instance whatever the attempt above
            // assigned.
            sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        public boolean getBoolean(String key, boolean defValue) {
            FileInputStream fis = null;
            String value;
            try {
                File sharedPrefFile = new File(String.format("%s%s", preferencePath, key));

                if (sharedPrefFile.exists()) {
                    // The buffer is sized to the file's byte length, so the whole file is read
                    // into one array.
                    byte[] barray = new byte[(int) sharedPrefFile.length()];

                    fis = new FileInputStream(sharedPrefFile);
                    fis.read(barray);

                    value = new String(barray);
                    // parseBoolean gives true only for "true" in any letter case; any other text,
                    // including an empty file, gives false.
                    defValue = Boolean.parseBoolean(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            // Example: the file holds "true" and SharedPreferences has no entry, so the result is
            // true; if SharedPreferences stores false, the result is false.
            return sharedPreferences.getBoolean(key, defValue);
        }

        public int getInt(String key, int defValue) {
            FileInputStream fis = null;
            String value;
            try {
                File sharedPrefFile = new File(String.format("%s%s", preferencePath, key));

                if (sharedPrefFile.exists()) {
                    byte[] barray = new byte[(int) sharedPrefFile.length()];

                    fis = new FileInputStream(sharedPrefFile);
                    fis.read(barray);

                    value = new String(barray);
                    // Empty or non-numeric content throws NumberFormatException, which is caught
                    // below, so the caller's default is kept.
                    defValue = Integer.parseInt(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            return sharedPreferences.getInt(key, defValue);
        }

        public long getLong(String key, long defValue) {
            FileInputStream fis = null;
            String value;
            try {
                File sharedPrefFile = new File(String.format("%s%s", preferencePath, key));

                if (sharedPrefFile.exists()) {
                    byte[] barray = new byte[(int) sharedPrefFile.length()];

                    fis = new FileInputStream(sharedPrefFile);
                    fis.read(barray);

                    value = new String(barray);
                    // A parse failure here likewise leaves the caller's default unchanged.
                    defValue = Long.parseLong(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            return sharedPreferences.getLong(key, defValue);
        }

        public String getString(String key, String defValue) {
            FileInputStream fis = null;
            String value;
            try {
                File sharedPrefFile = new File(String.format("%s%s", preferencePath, key));

                if (sharedPrefFile.exists()) {
                    byte[] barray = new byte[(int) sharedPrefFile.length()];

                    fis = new FileInputStream(sharedPrefFile);
                    fis.read(barray);

                    value = new String(barray);
                    // The text is taken unparsed, so an empty file yields "" as the default rather
                    // than the caller's value.
                    defValue = value;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception ex) {
                }
            }
            return sharedPreferences.getString(key, defValue);
        }

        public Editor edit() {
            // Each call creates a fresh Editor with its own SharedPreferences.Editor, so puts must
            // be committed on the same instance.
            return new Editor();
        }
    }
}
