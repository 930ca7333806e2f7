/*
 * Enumerates party affiliations and maps them to marker drawables. parseAffiliation turns free
 * text into a constant. getMarker and getMarkerResource turn a constant into a marker Drawable or
 * its resource id, and getMarkerFromHexValue and getMarkerResourceFromHexColor do the same from an
 * exact hex string. Each lookup starts from marker_lightgrey and replaces it only on a match, so
 * unmatched input still gets a marker. The Drawable and resource-id versions hold the same tables
 * and must be changed together, or callers of one would show different markers from callers of the
 * other.
 */
package com.belnodor.cyrusmobile.enumeration;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.belnodor.cyrusmobile.android.R;

public enum Affiliation {
  /**
   * Each constant is produced by exactly one phrase in parseAffiliation. UNKNOWN is also its
   * fallback, so it stands for both the text "unknown" and any unrecognised text.
   */
  REPUBLICAN, DEMOCRAT, UNKNOWN, UNAFFILIATED, LIBERTARIAN, CONSTITUTION, GREEN, INDEPDENDENT, OTHER, AMERICAN_INDEPDENDENT, CONSERVATIVE, LIBERAL, NATURAL_LAW, NONPARTISAN, PEACE_FREEDOM, REFORM, RIGHT_TO_LIFE, SOCIALIST, US_TAXPAYERS, VETERANS, WORKING_FAMILY, INDENPENDENCE;

  /**
   * Compares the whole input against fixed lower-case phrases, ignoring case but not spaces or
   * punctuation, and returns the first match. Null is accepted: equalsIgnoreCase(null) is false
   * for every phrase, so the result is UNKNOWN. For example, "Peace & Freedom" gives
   * PEACE_FREEDOM, but " green" with a leading space, or "Green Party", gives UNKNOWN.
   */
  public static Affiliation parseAffiliation(String affiliation) {
    return "republican".equalsIgnoreCase(affiliation) ? REPUBLICAN :
           "democrat".equalsIgnoreCase(affiliation) ? DEMOCRAT :
           "unknown".equalsIgnoreCase(affiliation) ? UNKNOWN :
           "unaffiliated".equalsIgnoreCase(affiliation) ? UNAFFILIATED :
           "libertarian".equalsIgnoreCase(affiliation) ? LIBERTARIAN :
           "constitution".equalsIgnoreCase(affiliation) ? CONSTITUTION :
           "green".equalsIgnoreCase(affiliation) ? GREEN :
           "independent".equalsIgnoreCase(affiliation) ? INDEPDENDENT :
           "other".equalsIgnoreCase(affiliation) ? OTHER :
           "american independent".equalsIgnoreCase(affiliation) ? AMERICAN_INDEPDENDENT :
           "conservative".equalsIgnoreCase(affiliation) ? CONSERVATIVE :
           "liberal".equalsIgnoreCase(affiliation) ? LIBERAL :
           "natural law".equalsIgnoreCase(affiliation) ? NATURAL_LAW :
           "nonpartisan".equalsIgnoreCase(affiliation) ? NONPARTISAN :
           "peace & freedom".equalsIgnoreCase(affiliation) ? PEACE_FREEDOM :
           "reform".equalsIgnoreCase(affiliation) ? REFORM :
           "right to life".equalsIgnoreCase(affiliation) ? RIGHT_TO_LIFE :
           "socialist".equalsIgnoreCase(affiliation) ? SOCIALIST :
           "us taxpayers".equalsIgnoreCase(affiliation) ? US_TAXPAYERS :
           "veterans".equalsIgnoreCase(affiliation) ? VETERANS :
           "working family".equalsIgnoreCase(affiliation) ? WORKING_FAMILY :
           "independence".equalsIgnoreCase(affiliation) ? INDENPENDENCE :
           UNKNOWN;
  }
  
  /**
   * Loads the marker Drawable for a hex string from the given Context's resources. Matching is
   * exact and case-sensitive and includes the leading '#'. So "#ed1c24" or "ED1C24" matches
   * nothing and yields light grey, and null also yields light grey.
   */
  public static Drawable getMarkerFromHexValue(Context ctx, String hexValue) {
    // Default kept when no branch below matches; it is loaded first and replaced on a match.
    Drawable d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
    if ("#FFFFFF".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_white);
    }else if ("#7F7F7F".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_darkgrey);
    }else if ("#3F48CC".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_blue);      
    }else if ("#ED1C24".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_red);      
    }else if ("#B97A57".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_brown);      
    }else if ("#FF7F27".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_orange);      
    }else if ("#22B14C".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_green);      
    }else if ("#00A2E8".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_lightblue);      
    }else if ("#A349A4".equals(hexValue)) {
      d = ctx.getResources().getDrawable(R.drawable.marker_purple);      
    }
   
    return d;
  }
  
  /**
   * Only REPUBLICAN, DEMOCRAT, UNKNOWN, CONSTITUTION, GREEN, INDEPDENDENT, LIBERTARIAN, OTHER and
   * UNAFFILIATED get a marker of their own. Every other constant, though listed, gets light grey,
   * the same as the starting value. For example, parseAffiliation("Whig") gives UNKNOWN, which
   * draws marker_white, while "Reform" gives REFORM, which draws marker_lightgrey.
   */
  public static Drawable getMarker(Context ctx, Affiliation affiliation) {
    Drawable d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
    // affiliation must not be null, because switching on a null enum reference throws
    // NullPointerException.
    switch (affiliation) {
      case AMERICAN_INDEPDENDENT:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case REPUBLICAN:
        d = ctx.getResources().getDrawable(R.drawable.marker_red);
        break;
      case DEMOCRAT:
        d = ctx.getResources().getDrawable(R.drawable.marker_blue);
        break;
      case UNKNOWN:
        d = ctx.getResources().getDrawable(R.drawable.marker_white);
        break;
      case INDENPENDENCE:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case CONSERVATIVE:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case CONSTITUTION:
        d = ctx.getResources().getDrawable(R.drawable.marker_orange);
        break;
      case GREEN:
        d = ctx.getResources().getDrawable(R.drawable.marker_green);
        break;
      case INDEPDENDENT:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightblue);
        break;
      case LIBERAL:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case LIBERTARIAN:
        d = ctx.getResources().getDrawable(R.drawable.marker_brown);
        break;
      case NATURAL_LAW:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case NONPARTISAN:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case OTHER:
        d = ctx.getResources().getDrawable(R.drawable.marker_purple);
        break;
      case WORKING_FAMILY:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case VETERANS:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case US_TAXPAYERS:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case UNAFFILIATED:
        d = ctx.getResources().getDrawable(R.drawable.marker_darkgrey);
        break;
      case RIGHT_TO_LIFE:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case SOCIALIST:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case REFORM:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      case PEACE_FREEDOM:
        d = ctx.getResources().getDrawable(R.drawable.marker_lightgrey);
        break;
      // Every current constant has a case, so this only catches a constant added later without
      // one, which keeps light grey.
      default:
        break;
    }
    
    return d;
  }
  
  /**
   * Resource-id twin of getMarkerFromHexValue for callers that need the id rather than a loaded
   * Drawable; it needs no Context. For example, "#3F48CC" gives R.drawable.marker_blue, and the
   * same exact, case-sensitive match and light grey fallback apply.
   */
  public static int getMarkerResourceFromHexColor(String hexValue) {
    int d = R.drawable.marker_lightgrey;
    if ("#FFFFFF".equals(hexValue)) {
      d = R.drawable.marker_white;
    }else if ("#7F7F7F".equals(hexValue)) {
      d = R.drawable.marker_darkgrey;
    }else if ("#3F48CC".equals(hexValue)) {
      d = R.drawable.marker_blue;      
    }else if ("#ED1C24".equals(hexValue)) {
      d = R.drawable.marker_red;      
    }else if ("#B97A57".equals(hexValue)) {
      d = R.drawable.marker_brown;      
    }else if ("#FF7F27".equals(hexValue)) {
      d = R.drawable.marker_orange;      
    }else if ("#22B14C".equals(hexValue)) {
      d = R.drawable.marker_green;      
    }else if ("#00A2E8".equals(hexValue)) {
      d = R.drawable.marker_lightblue;      
    }else if ("#A349A4".equals(hexValue)) {
      d = R.drawable.marker_purple;      
    }
    
    return d;
  }
  
  /**
   * Resource-id twin of getMarker with the same table. REPUBLICAN gives R.drawable.marker_red, the
   * same id that "#ED1C24" yields from getMarkerResourceFromHexColor. A null argument throws
   * NullPointerException at the switch.
   */
  public static int getMarkerResource(Affiliation affiliation) {
    int d = R.drawable.marker_lightgrey;
    switch (affiliation) {
      case AMERICAN_INDEPDENDENT:
        d = R.drawable.marker_lightgrey;
        break;
      case REPUBLICAN:
        d = R.drawable.marker_red;
        break;
      case DEMOCRAT:
        d = R.drawable.marker_blue;
        break;
      case UNKNOWN:
        d = R.drawable.marker_white;
        break;
      case INDENPENDENCE:
        d = R.drawable.marker_lightgrey;
        break;
      case CONSERVATIVE:
        d = R.drawable.marker_lightgrey;
        break;
      case CONSTITUTION:
        d = R.drawable.marker_orange;
        break;
      case GREEN:
        d = R.drawable.marker_green;
        break;
      case INDEPDENDENT:
        d = R.drawable.marker_lightblue;
        break;
      case LIBERAL:
        d = R.drawable.marker_lightgrey;
        break;
      case LIBERTARIAN:
        d = R.drawable.marker_brown;
        break;
      case NATURAL_LAW:
        d = R.drawable.marker_lightgrey;
        break;
      case NONPARTISAN:
        d = R.drawable.marker_lightgrey;
        break;
      case OTHER:
        d = R.drawable.marker_purple;
        break;
      case WORKING_FAMILY:
        d = R.drawable.marker_lightgrey;
        break;
      case VETERANS:
        d = R.drawable.marker_lightgrey;
        break;
      case US_TAXPAYERS:
        d = R.drawable.marker_lightgrey;
        break;
      case UNAFFILIATED:
        d = R.drawable.marker_darkgrey;
        break;
      case RIGHT_TO_LIFE:
        d = R.drawable.marker_lightgrey;
        break;
      case SOCIALIST:
        d = R.drawable.marker_lightgrey;
        break;
      case REFORM:
        d = R.drawable.marker_lightgrey;
        break;
      case PEACE_FREEDOM:
        d = R.drawable.marker_lightgrey;
        break;
      // As in getMarker, reached only by a constant that has no case.
      default:
        break;
    }
    
    return d;
  }
  
}
