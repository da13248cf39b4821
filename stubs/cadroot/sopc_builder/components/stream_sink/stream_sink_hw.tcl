# Streaming sink: takes 16-bit beats (2 symbols of 8 bits); shows a project panel on the Generation tab.
set_module stream_sink
set_module_property DISPLAY_NAME "Stream Capture"
set_module_property VERSION 1.0
set_module_property GROUP "Streaming"
set_module_property EDITOR_EXTENSION com.torrazo.sopclibrary.samples.SystemInfoExtension
add_interface clk clock end
add_interface in avalon_streaming end clk
set_interface_property in dataBitsPerSymbol 8
set_interface_property in symbolsPerBeat 2
