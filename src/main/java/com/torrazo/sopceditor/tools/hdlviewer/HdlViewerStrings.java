/*
 * Keys for the viewer's user-visible texts; each constant's toString returns the string resource
 * looked up by that constant.
 */
package com.torrazo.sopceditor.tools.hdlviewer;

import com.torrazo.utilities.StringResource;

public enum HdlViewerStrings
{
   GENERATED_HDL_TITLE,
   HDL_LANGUAGE,
   SYNTH_VERILOG,
   SYNTH_VHDL,
   THREAD_NAME,
   SYSTEM_NAME,
   GENERATING_MESSAGE,
   GENERATION_FAILED;

   public String toString()
   {
      return StringResource.getResourceString(this);
   }

}
