/*
 * Lists supported locale codes; each constant maps to an integer taken from a resource array at
 * its own position.
 */
package com.selledor.ecodrive.model;

import android.content.Context;

import com.selledor.ecodrive.R;

import java.io.Serializable;

/**
 * Supported languages
 */
public enum Language implements Serializable, OneStartEnum{
  cs_CZ,
  da_DK,
  de_DE,
  du_NL,
  en_CA,
  en_GB,
  en_IE,
  en_US,
  el_GR,
  es_ES,
  fi_FI,
  fr_CA,
  fr_FR,
  hu_HU,
  it_IT,
  pl_PL,
  pt_PT,
  sk_SK,
  sv_SE,
  tr_TR,
  bg_BG,
  hr_HR,
  el_CY,
  et_EE,
  lv_LV,
  lt_LT,
  en_MT,
  ro_RO,
  sl_SI,
  nb_NO;

  /**
   * Indexes by ordinal, so cs_CZ reads element 0 and nb_NO element 29.
   */
  public int getSymbol(Context context) {
    return context.getResources().getIntArray(R.array.ecodrive_language)[ordinal()];
  }
}
