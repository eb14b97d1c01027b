/*
 * Works out which handset family the code runs on and which raw key codes its soft, clear and
 * extra keys use, then translates raw key codes into one common set. The constructor runs
 * detectPlatform first because every find method branches on the platform string it stores.
 * mapKeyCode passes digits, star and pound through, turns detected keys into fixed codes (-6 left
 * soft, -7 right soft or extra, -204 clear, -5 middle), maps -50 to -207, turns up, down, left,
 * right and fire game actions into -1 to -5, and returns anything else unchanged.
 */
package Swap;

import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
    
    private Canvas canvas;
    
    /**
     * All key fields are computed once from the platform at construction; 0 means no key was found
     * for that role.
     */
    private final String platform;
    private final int leftSoftKey;
    private final int rightSoftKey;
    private final int middleSoftKey;
    private final int clearKey;
    private final int extraKey;
    
    private static KeyMapper instance = null;
    
    private KeyMapper(Canvas canvas) {
        this.canvas = canvas;
        
        this.platform = detectPlatform();
        this.leftSoftKey = findLeftSoftKey();
        this.rightSoftKey = findRightSoftKey();
        this.middleSoftKey = findMiddleSoftKey();
        this.clearKey = findClearKey();
        this.extraKey = findExtraKey();
    }
    
    /**
     * Tries each check in order and returns on the first match, so the platform property outranks
     * the class probes, which outrank the key-name probes.
     */
    private String detectPlatform() {
        String p;
        try {
            // If the property is null, indexOf throws a NullPointerException that the Throwable
            // handler absorbs, moving on to the class probes.
            p = System.getProperty("microedition.platform");
            if (p.indexOf("Nokia") != -1) {
                return "nokia";
            } else if (p.indexOf("SonyEricsson") != -1) {
                return "SE";
            }
        } catch (Throwable t) {}
        
        try {
            // Class.forName succeeds only if the vendor class is present; a missing class throws
            // and the next probe runs.
            Class.forName("com.samsung.util.Vibration");
            return "samsung";
        } catch (Throwable t) {}
        
        try {
            Class.forName("com.motorola.multimedia.Vibrator");
            return "motorola";
        } catch (Throwable t) {}
        
        try {
            Class.forName("com.motorola.graphics.j3d.Effect3D");
            return "motorola";
        } catch (Throwable t) {}
        
        try {
            Class.forName("com.motorola.multimedia.Lighting");
            return "motorola";
        } catch (Throwable t) {}
        
        try {
            Class.forName("com.motorola.multimedia.FunLight");
            return "motorola";
        } catch (Throwable t) {}
        
        // The next key code is only probed when the previous one is rejected
        try {
            // A key code that has a name without SOFT ends the search here without trying 21 or
            // -20, since those run only from the catch blocks.
            p = canvas.getKeyName(-21).toUpperCase();
            if (p.indexOf("SOFT") >= 0) {
                return "motorola";
            }
        } catch (Throwable t) {
            try {
                p = canvas.getKeyName(21).toUpperCase();
                if (p.indexOf("SOFT") >= 0) {
                    return "motorola";
                }
            } catch (Throwable t2) {
                try {
                    p = canvas.getKeyName(-20).toUpperCase();
                    if (p.indexOf("SOFT") >= 0) {
                        return "motorola";
                    }
                } catch (Throwable t3) {}
            }
        }
        
        try {
            Class.forName("com.siemens.mp.io.File");
            return "siemens";
        } catch (Throwable t) {}
        
        try {
            Class.forName("mmpp.media.MediaPlayer");
            return "LG";
        } catch (Throwable t) {}
        
        try {
            Class.forName("mmpp.phone.Phone");
            return "LG";
        } catch (Throwable t) {}
        
        try {
            Class.forName("mmpp.lang.MathFP");
            return "LG";
        } catch (Throwable t) {}
        
        try {
            Class.forName("mmpp.media.BackLight");
            return "LG";
        } catch (Throwable t) {}
        
        // Reached when no probe matched, including when the platform property is missing.
        return "nokia";
    }
    
    /**
     * Returns 0 if no branch finds a key or anything throws; nokia, samsung and SE are given -6
     * without probing.
     */
    private int findLeftSoftKey() {
        int leftkey = 0;
        
        try {
            if (platform.equals("motorola")) {
                
                String key1 = "";
                // An invalid code makes getKeyName throw IllegalArgumentException, leaving the
                // name empty so it cannot match below.
                try {
                    key1 = canvas.getKeyName(-21).toUpperCase();
                } catch (IllegalArgumentException iae) {}
                
                String key2 = "";
                try {
                    key2 = canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException iae) {}
                
                String key3 = "";
                try {
                    key3 = canvas.getKeyName(-20).toUpperCase();
                } catch (IllegalArgumentException iae) {}
                
                // Names containing SOFT and 1 are preferred over those containing SOFT and LEFT;
                // for example if -21 is named SOFT LEFT and 21 is named SOFT1, the result is 21.
                if (key1.indexOf("SOFT") >= 0 && key1.indexOf("1") >= 0) {
                    return -21;
                } else if (key2.indexOf("SOFT") >= 0 && key2.indexOf("1") >= 0) {
                    return 21;
                } else if (key3.indexOf("SOFT") >= 0 && key3.indexOf("1") >= 0) {
                    return -20;
                } else if (key1.indexOf("SOFT") >= 0 && key1.indexOf("LEFT") >= 0) {
                    return -21;
                } else if (key2.indexOf("SOFT") >= 0 && key2.indexOf("LEFT") >= 0) {
                    return 21;
                } else if (key3.indexOf("SOFT") >= 0 && key3.indexOf("LEFT") >= 0) {
                    return -20;
                }
                
            } else if (platform.equals("nokia")) {
                return -6;
            } else if (platform.equals("samsung")) {
                return -6;
            } else if (platform.equals("siemens")) {
                String key;
                // Any exception from this call falls to the outer handler and leaves 0.
                key = canvas.getKeyName(-1).toUpperCase();
                if (key.indexOf("SOFT") >= 0) {
                    if (key.indexOf("1") >= 0) {
                        return -1;
                    } else if (key.indexOf("LEFT") >= 0) {
                        return -1;
                    }
                }
            } else if (platform.equals("SE")) {
                return -6;
            } else if (platform.equals("NA")) {
                String key;
                for (int i = -125; i <= 125; i++) {
                    if (i == 0) {
                        i = 1;
                    }
                    key = canvas.getKeyName(i).toUpperCase();
                    if (key.indexOf("SOFT") >= 0) {
                        if (key.indexOf("1") >= 0) {
                            return i;
                        } else if (key.indexOf("LEFT") >= 0) {
                            return i;
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        
        return leftkey;
    }
    
    /**
     * Follows the same pattern as findLeftSoftKey: motorola names are probed and matched on 2
     * before RIGHT, nokia, samsung and SE get -7, siemens checks -4, and anything else gives 0.
     */
    private int findRightSoftKey() {
        int rightkey = 0;
        
        try {
            if (platform.equals("motorola")) {
                
                String key = "";
                try {
                    key = canvas.getKeyName(21).toUpperCase();
                } catch (IllegalArgumentException iae) {}
                
                String key2 = "";
                try {
                    key2 = canvas.getKeyName(-22).toUpperCase();
                } catch (IllegalArgumentException iae) {}
                
                String key3 = "";
                try {
                    key3 = canvas.getKeyName(22).toUpperCase();
                } catch (IllegalArgumentException iae) {}
                
                // Every probed name is tested for SOFT with 2 before any is tested for SOFT with
                // RIGHT, so a numbered name wins over a RIGHT name.
                if (key2.indexOf("SOFT") >= 0 && key2.indexOf("2") >= 0) {
                    return -22;
                } else if (key.indexOf("SOFT") >= 0 && key.indexOf("2") >= 0) {
                    return -22;
                } else if (key3.indexOf("SOFT") >= 0 && key3.indexOf("2") >= 0) {
                    return 22;
                } else if (key2.indexOf("SOFT") >= 0 && key2.indexOf("RIGHT") >= 0) {
                    return -22;
                } else if (key.indexOf("SOFT") >= 0 && key.indexOf("RIGHT") >= 0) {
                    return 22;
                } else if (key3.indexOf("SOFT") >= 0 && key3.indexOf("RIGHT") >= 0) {
                    return -22;
                }
                
            } else if (platform.equals("nokia")) {
                return -7;
            } else if (platform.equals("samsung")) {
                return -7;
            } else if (platform.equals("siemens")) {
                String key;
                // The siemens branch accepts -4 only when its name contains SOFT together with 4
                // or RIGHT.
                key = canvas.getKeyName(-4).toUpperCase();
                if (key.indexOf("SOFT") >= 0) {
                    if (key.indexOf("4") >= 0) {
                        return -4;
                    } else if (key.indexOf("RIGHT") >= 0) {
                        return -4;
                    }
                }
            } else if (platform.equals("SE")) {
                return -7;
            } else if (platform.equals("NA")) {
                
                String key;
                for (int i = -125; i <= 125; i++) {
                    if (i == 0) {
                        i = 1;
                    }
                    key = canvas.getKeyName(i).toUpperCase();
                    if (key.indexOf("SOFT") >= 0) {
                        if (key.indexOf("2") >= 0) {
                            return i;
                        } else if (key.indexOf("4") >= 0) {
                            return i;
                        } else if (key.indexOf("RIGHT") >= 0) {
                            return i;
                        }
                    }
                }
                
            }
        } catch (Throwable t) {
        }
        
        return rightkey;
    }
    
    /**
     * Motorola gets -23 and nokia -5 only when that code's name contains SOFT; SE always gets -10;
     * other platforms and failures give 0.
     */
    private int findMiddleSoftKey() {
        try {
            if (platform.equals("motorola")) {
                String key;
                key = canvas.getKeyName(-23).toUpperCase();
                if (key.indexOf("SOFT") >= 0) {
                    return -23;
                }
            } else if (platform.equals("nokia")) {
                String key;
                key = canvas.getKeyName(-5).toUpperCase();
                if (key.indexOf("SOFT") >= 0) {
                    return -5;
                }
            } else if (platform.equals("samsung")) {
            } else if (platform.equals("siemens")) {
            } else if (platform.equals("SE")) {
                return -10;
            }
        } catch (Throwable t) {
        }
        return 0;
    }
    
    /**
     * nokia and SE always get -8 whatever the key is named, samsung gets -8 only when its name
     * contains CLEAR, and other platforms get 0.
     */
    private int findClearKey() {
        try {
            if (platform.equals("motorola")) {
            } else if (platform.equals("nokia")) {
                if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
                    return -8;
                } else {
                    return -8;
                }
            } else if (platform.equals("samsung")) {
                if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
                    return -8;
                }
            } else if (platform.equals("siemens")) {
            } else if (platform.equals("SE")) {
                if (canvas.getKeyName(-8).toUpperCase().indexOf("CLEAR") >= 0) {
                    return -8;
                } else if (canvas.getKeyName(-8).toUpperCase().indexOf("C") >= 0) {
                    return -8;
                } else {
                    return -8;
                }
            }
        } catch (Throwable t) {
            // An exception from getKeyName, such as for an invalid code, also yields -8 rather
            // than 0.
            return -8;
        }
        
        return 0;
    }
    /**
     * Only SE gets an extra key, -11, which mapKeyCode reports as -7 like the right soft key.
     */
    private int findExtraKey() {
        try {
            if (platform.equals("motorola")) {
            } else if (platform.equals("nokia")) {
            } else if (platform.equals("samsung")) {
            } else if (platform.equals("siemens")) {
            } else if (platform.equals("SE")) {
                return -11;
            }
        } catch (Throwable t) {
        }
        return 0;
    }
    
    /**
     * Digit, star and pound codes are returned unchanged before any detected-key comparison, so
     * they cannot be remapped even if a detection result equals one of them.
     */
    public final int mapKeyCode(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM0:
                return Canvas.KEY_NUM0;
            case Canvas.KEY_NUM1:
                return Canvas.KEY_NUM1;
            case Canvas.KEY_NUM2:
                return Canvas.KEY_NUM2;
            case Canvas.KEY_NUM3:
                return Canvas.KEY_NUM3;
            case Canvas.KEY_NUM4:
                return Canvas.KEY_NUM4;
            case Canvas.KEY_NUM5:
                return Canvas.KEY_NUM5;
            case Canvas.KEY_NUM6:
                return Canvas.KEY_NUM6;
            case Canvas.KEY_NUM7:
                return Canvas.KEY_NUM7;
            case Canvas.KEY_NUM8:
                return Canvas.KEY_NUM8;
            case Canvas.KEY_NUM9:
                return Canvas.KEY_NUM9;
            case Canvas.KEY_POUND:
                return Canvas.KEY_POUND;
            case Canvas.KEY_STAR:
                return Canvas.KEY_STAR;
            default:
                // Comparisons run in this order and the first equal field wins, so a code shared
                // by two detected keys takes the earlier mapping.
                if (keyCode == leftSoftKey) {
                    return -6;
                } else if (keyCode == rightSoftKey) {
                    return -7;
                } else if (keyCode == clearKey) {
                    return -204;
                } else if (keyCode == extraKey) {
                    return -7;
                } else if (keyCode == middleSoftKey) {
                    return -5;
                } else if (keyCode == -50) {
                    return -207;
                }
                
                int action;
                try {
                    // getGameAction throws IllegalArgumentException for an invalid code, and the
                    // raw code is then returned; because that catch returns, action is assigned
                    // for the checks below.
                    action = canvas.getGameAction(keyCode);
                    if (action == Canvas.UP) {
                        return -1;
                    }
                } catch (IllegalArgumentException iae) {
                    return keyCode;
                }
                
                if (action == Canvas.DOWN) {
                    return -2;
                } else if (action == Canvas.LEFT) {
                    return -3;
                } else if (action == Canvas.RIGHT) {
                    return -4;
                } else if (action == Canvas.FIRE) {
                    return -5;
                }
                
                // Codes that are neither detected keys nor directional or fire game actions, such
                // as GAME_A, pass through unchanged.
                return keyCode;
        }
    } 
    
    /**
     * Builds a new mapper on every call, rerunning all platform and key detection and replacing
     * the stored instance; no earlier instance is reused.
     */
    public static KeyMapper getInstance(Canvas canvas) {
	instance = new KeyMapper(canvas);
	return instance;
    }
    
}
