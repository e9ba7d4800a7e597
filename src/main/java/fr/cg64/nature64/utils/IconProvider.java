/*
 * Turns the short type codes found in content data into Android drawable resource ids. There are
 * separate families for the wheel, the AR markers, the interest tags, the agenda categories and
 * the center button, plus one pin image per ENS state. Each lookup starts from the generic
 * R.drawable.icon and walks a chain of exact, case-sensitive string comparisons, replacing that
 * default on the first match. An unknown code therefore yields the generic icon rather than an
 * error. The families share codes but do not all know the same ones: "MAP" has a wheel and a
 * center icon but no AR icon, while "SEN" exists only in the AR family. getENSPin consumes the
 * state values that ENSUtils.getENSState produces.
 */
package fr.cg64.nature64.utils;

import fr.cg64.nature64.R;
import fr.cg64.nature64.data.ENS;

public class IconProvider {

    // Pins
    public static final int PIN_ENS_TO_COME = R.drawable.pin_white;
    /**
     * The three pin constants are the only values getENSPin can return; the white to-come pin also
     * serves as its fallback for any state that matches neither case.
     */
    public static final int PIN_ENS_AVAILABLE = R.drawable.pin_black;
    public static final int PIN_ENS_UNAVAILABLE = R.drawable.pin_gray;

    // Icons
    public static final int ICON_MAI = R.drawable.picto_wheel_info_point;
    public static final int ICON_INT = R.drawable.picto_wheel_orientation;
    public static final int ICON_HIS = R.drawable.picto_wheel_history;
    public static final int ICON_HAB = R.drawable.picto_wheel_ecosystem;
    public static final int ICON_GEO = R.drawable.picto_wheel_geology;
    public static final int ICON_FLO = R.drawable.picto_wheel_flore;
    public static final int ICON_EQU = R.drawable.picto_wheel_horse_track;
    public static final int ICON_EAU = R.drawable.picto_wheel_water;
    public static final int ICON_FAU = R.drawable.picto_wheel_faune;
    public static final int ICON_ABR = R.drawable.picto_wheel_shed;
    public static final int ICON_ECO = R.drawable.picto_wheel_eco_behaviour;
    public static final int ICON_ENP = R.drawable.picto_wheel_main_entry;
    public static final int ICON_ENS = R.drawable.picto_wheel_second_entry;
    public static final int ICON_INF = R.drawable.picto_wheel_ens_informations;
    public static final int ICON_AGE = R.drawable.picto_wheel_agenda;
    public static final int ICON_LOI = R.drawable.picto_wheel_leisure;
    public static final int ICON_PAR = R.drawable.picto_wheel_parking;
    public static final int ICON_TOI = R.drawable.picto_wheel_restroom;
    public static final int ICON_PIQ = R.drawable.picto_wheel_pique_nique;
    /**
     * ICON_AR is the wheel icon that getPOIIcon returns for the code "AR"; despite the prefix, it
     * is not part of the ICON_AR_ family that getPOIARIcon returns.
     */
    public static final int ICON_AR = R.drawable.picto_wheel_ar;
    public static final int ICON_PED = R.drawable.picto_wheel_rando;
    public static final int ICON_GES = R.drawable.picto_wheel_gestion;
    public static final int ICON_VTT = R.drawable.picto_wheel_vtt;
    public static final int ICON_MAP = R.drawable.picto_wheel_map;
    //AR icons
    public static final int ICON_AR_MAI = R.drawable.picto_map_info_point_selected;
    /**
     * Thirteen of the AR entries use the _selected map images, but HIS, HAB, GEO, FLO, FAU, ECO,
     * GES and SEN use the plain map images, so changing one group's style does not change the
     * other's.
     */
    public static final int ICON_AR_INT = R.drawable.picto_map_orientation_selected;
    public static final int ICON_AR_HIS = R.drawable.picto_map_history;
    public static final int ICON_AR_HAB = R.drawable.picto_map_ecosystem;
    public static final int ICON_AR_GEO = R.drawable.picto_map_geology;
    public static final int ICON_AR_FLO = R.drawable.picto_map_flore;
    public static final int ICON_AR_EQU = R.drawable.picto_map_horse_track_selected;
    public static final int ICON_AR_EAU = R.drawable.picto_map_water_selected;
    public static final int ICON_AR_FAU = R.drawable.picto_map_faune;
    public static final int ICON_AR_ABR = R.drawable.picto_map_shed_selected;
    public static final int ICON_AR_ECO = R.drawable.picto_map_eco_behaviour;
    public static final int ICON_AR_ENP = R.drawable.picto_map_main_entry_selected;
    public static final int ICON_AR_ENS = R.drawable.picto_map_second_entry_selected;
    public static final int ICON_AR_LOI = R.drawable.picto_map_leisure_selected;
    public static final int ICON_AR_PAR = R.drawable.picto_map_parking_selected;
    public static final int ICON_AR_TOI = R.drawable.picto_map_restroom_selected;
    public static final int ICON_AR_PIQ = R.drawable.picto_map_pique_nique_selected;
    public static final int ICON_AR_PED = R.drawable.picto_map_rando_selected;
    public static final int ICON_AR_GES = R.drawable.picto_map_gestion;
    public static final int ICON_AR_VTT = R.drawable.picto_map_vtt_selected;
    /**
     * ICON_AR_SEN uses the plain rando map image, whose _selected variant backs ICON_AR_PED, so
     * the SEN and PED markers differ only in that variant.
     */
    public static final int ICON_AR_SEN = R.drawable.picto_map_rando;

    /**
     * Interest-tag icons, reachable only through getTagIcon with the codes MON, FOR, LIT, HUM and
     * COT.
     */
    public static final int ICON_TAG_MON = R.drawable.picto_wheel_montains_interest;
    public static final int ICON_TAG_FOR = R.drawable.picto_wheel_forest_interest;
    public static final int ICON_TAG_LIT = R.drawable.picto_wheel_coastal_interest;
    public static final int ICON_TAG_HUM = R.drawable.picto_wheel_wet_interest;
    public static final int ICON_TAG_COT = R.drawable.picto_wheel_hillside_interest;

    /**
     * Agenda category icons, reachable only through getAgendaTypeIcon with the codes NAT, REN, EXP
     * and ANI.
     */
    public static final int ICON_AGENDA_NAT = R.drawable.picto_wheel_nature;
    public static final int ICON_AGENDA_REN = R.drawable.picto_wheel_meeting;
    public static final int ICON_AGENDA_EXP = R.drawable.picto_wheel_exposition;
    public static final int ICON_AGENDA_ANI = R.drawable.picto_wheel_animations;

    //center bottom icons
    public static final int ICON_CENTER_HIS = R.drawable.picto_history;
    /**
     * The center set holds eleven icons, one for each code getCenterButtonIcon tests; codes such
     * as VTT or PAR have wheel icons but fall back to the generic icon in this family.
     */
    public static final int ICON_CENTER_HAB = R.drawable.picto_ecosystem;
    public static final int ICON_CENTER_GEO = R.drawable.picto_geology;
    public static final int ICON_CENTER_FLO = R.drawable.picto_flore;
    public static final int ICON_CENTER_FAU = R.drawable.picto_faune;
    public static final int ICON_CENTER_ECO = R.drawable.picto_eco_behaviour;
    public static final int ICON_CENTER_GES = R.drawable.picto_gestion;
    public static final int ICON_CENTER_INF = R.drawable.picto_ens_info;
    public static final int ICON_CENTER_AGE = R.drawable.picto_agenda;
    public static final int ICON_CENTER_AR = R.drawable.picto_radar;
    public static final int ICON_CENTER_MAP = R.drawable.picto_map;

    /**
     * Wheel lookup covering 24 codes, each mapped to one wheel constant. Matching is exact and
     * case-sensitive, so "vtt" or " VTT" fall back to R.drawable.icon. A null POIType throws
     * NullPointerException at the first equals call.
     */
    public static int getPOIIcon(String POIType) {
        // Default kept when no branch matches; for example "SEN" has no wheel icon and returns
        // this.
        int drawableId = R.drawable.icon;
        // The codes are all distinct, so branch order does not change any result and a new code
        // can be added anywhere in the chain.
        if(POIType.equals("VTT")) {
            drawableId = ICON_VTT;
        } else if(POIType.equals("TOI")) {
            drawableId = ICON_TOI;
        } else if(POIType.equals("PIQ")) {
            drawableId = ICON_PIQ;
        } else if(POIType.equals("PED")) {
            drawableId = ICON_PED;
        } else if(POIType.equals("PAR")) {
            drawableId = ICON_PAR;
        } else if(POIType.equals("MAI")) {
            drawableId = ICON_MAI;
        } else if(POIType.equals("INT")) {
            drawableId = ICON_INT;
        } else if(POIType.equals("HIS")) {
            drawableId = ICON_HIS;
        } else if(POIType.equals("HAB")) {
            drawableId = ICON_HAB;
        } else if(POIType.equals("GEO")) {
            drawableId = ICON_GEO;
        } else if(POIType.equals("FLO")) {
            drawableId = ICON_FLO;
        } else if(POIType.equals("FAU")) {
            drawableId = ICON_FAU;
        } else if(POIType.equals("EQU")) {
            drawableId = ICON_EQU;
        } else if(POIType.equals("ENS")) {
            drawableId = ICON_ENS;
        } else if(POIType.equals("ENP")) {
            drawableId = ICON_ENP;
        } else if(POIType.equals("ECO")) {
            drawableId = ICON_ECO;
        } else if(POIType.equals("EAU")) {
            drawableId = ICON_EAU;
        } else if(POIType.equals("ABR")) {
            drawableId = ICON_ABR;
        } else if(POIType.equals("INF")) {
            drawableId = ICON_INF;
        } else if(POIType.equals("AGE")) {
            drawableId = ICON_AGE;
        } else if(POIType.equals("LOI")) {
            drawableId = ICON_LOI;
        } else if(POIType.equals("AR")) {
            drawableId = ICON_AR;
        } else if(POIType.equals("MAP")) {
            drawableId = ICON_MAP;
        } else if(POIType.equals("GES")) {
            drawableId = ICON_GES;
        }
        return drawableId;
    }

    /**
     * AR marker lookup covering 21 codes. Unlike getPOIIcon it has no branch for INF, AGE, AR or
     * MAP, which return R.drawable.icon here, and it adds SEN. Like the other lookups it needs a
     * non-null argument.
     */
    public static int getPOIARIcon(String POIType) {
        // Generic fallback for codes without an AR marker; for example "MAP" ends here.
        int drawableId = R.drawable.icon;
        if(POIType.equals("VTT")) {
            drawableId = ICON_AR_VTT;
        } else if(POIType.equals("TOI")) {
            drawableId = ICON_AR_TOI;
        } else if(POIType.equals("PIQ")) {
            drawableId = ICON_AR_PIQ;
        } else if(POIType.equals("PED")) {
            drawableId = ICON_AR_PED;
        } else if(POIType.equals("PAR")) {
            drawableId = ICON_AR_PAR;
        } else if(POIType.equals("MAI")) {
            drawableId = ICON_AR_MAI;
        } else if(POIType.equals("INT")) {
            drawableId = ICON_AR_INT;
        } else if(POIType.equals("HIS")) {
            drawableId = ICON_AR_HIS;
        } else if(POIType.equals("HAB")) {
            drawableId = ICON_AR_HAB;
        } else if(POIType.equals("GEO")) {
            drawableId = ICON_AR_GEO;
        } else if(POIType.equals("GES")) {
            drawableId = ICON_AR_GES;
        } else if(POIType.equals("FLO")) {
            drawableId = ICON_AR_FLO;
        } else if(POIType.equals("FAU")) {
            drawableId = ICON_AR_FAU;
        } else if(POIType.equals("EQU")) {
            drawableId = ICON_AR_EQU;
        } else if(POIType.equals("ENS")) {
            drawableId = ICON_AR_ENS;
        } else if(POIType.equals("ENP")) {
            drawableId = ICON_AR_ENP;
        } else if(POIType.equals("ECO")) {
            drawableId = ICON_AR_ECO;
        } else if(POIType.equals("EAU")) {
            drawableId = ICON_AR_EAU;
        } else if(POIType.equals("ABR")) {
            drawableId = ICON_AR_ABR;
        } else if(POIType.equals("LOI")) {
            drawableId = ICON_AR_LOI;
        } else if(POIType.equals("SEN")) {
            drawableId = ICON_AR_SEN;
        }
        return drawableId;
    }

    /**
     * Five interest tags; any other tag, including a lowercase spelling of these five, maps to the
     * generic icon.
     */
    public static int getTagIcon(String tag) {
        int drawableId = R.drawable.icon;
        if(tag.equals("MON")) {
            drawableId = ICON_TAG_MON;
        } else if(tag.equals("LIT")) {
            drawableId = ICON_TAG_LIT;
        } else if(tag.equals("HUM")) {
            drawableId = ICON_TAG_HUM;
        } else if(tag.equals("FOR")) {
            drawableId = ICON_TAG_FOR;
        } else if(tag.equals("COT")) {
            drawableId = ICON_TAG_COT;
        }
        return drawableId;
    }

    /**
     * Four agenda categories; any other id returns R.drawable.icon, and a null id throws at the
     * first equals call.
     */
    public static int getAgendaTypeIcon(String id) {
        int drawableId = R.drawable.icon;
        if(id.equals("REN")) {
            drawableId = ICON_AGENDA_REN;
        } else if(id.equals("NAT")) {
            drawableId = ICON_AGENDA_NAT;
        } else if(id.equals("EXP")) {
            drawableId = ICON_AGENDA_EXP;
        } else if(id.equals("ANI")) {
            drawableId = ICON_AGENDA_ANI;
        }
        return drawableId;
    }

    /**
     * Center-button lookup for eleven codes. For example, "VTT" gets ICON_VTT from getPOIIcon but
     * the generic icon here, so a code added to the wheel needs its own branch here if the center
     * button should show it.
     */
    public static int getCenterButtonIcon(String POIType) {
        int drawableId = R.drawable.icon;
        if(POIType.equals("HIS")) {
            drawableId = ICON_CENTER_HIS;
        } else if(POIType.equals("HAB")) {
            drawableId = ICON_CENTER_HAB;
        } else if(POIType.equals("GEO")) {
            drawableId = ICON_CENTER_GEO;
        } else if(POIType.equals("FLO")) {
            drawableId = ICON_CENTER_FLO;
        } else if(POIType.equals("FAU")) {
            drawableId = ICON_CENTER_FAU;
        } else if(POIType.equals("ECO")) {
            drawableId = ICON_CENTER_ECO;
        } else if(POIType.equals("INF")) {
            drawableId = ICON_CENTER_INF;
        } else if(POIType.equals("AGE")) {
            drawableId = ICON_CENTER_AGE;
        } else if(POIType.equals("AR")) {
            drawableId = ICON_CENTER_AR;
        } else if(POIType.equals("MAP")) {
            drawableId = ICON_CENTER_MAP;
        } else if(POIType.equals("GES")) {
            drawableId = ICON_CENTER_GES;
        }
        return drawableId;
    }

    /**
     * Expects one of the ENS state constants returned by ENSUtils.getENSState. The two explicit
     * cases give the black and gray pins.
     */
    public static int getENSPin(int status) {
        int pinDrawable;
        switch (status) {
            case ENS.ENS_AVAILABLE:
                pinDrawable = PIN_ENS_AVAILABLE;
                break;
            case ENS.ENS_NOT_DOWNLOADED:
                pinDrawable = PIN_ENS_UNAVAILABLE;
                break;
            // Anything that matches neither case, including an unexpected value, gets the white
            // to-come pin, so the method never fails for an unknown state.
            default:
                pinDrawable = PIN_ENS_TO_COME;
                break;
        }
        return pinDrawable;
    }

}
