# Streaming sink: takes 16-bit beats (2 symbols of 8 bits).
set_module stream_sink
set_module_property DISPLAY_NAME "Stream Capture"
set_module_property VERSION 1.0
set_module_property GROUP "Streaming"
add_interface clk clock end
add_interface in avalon_streaming end clk
set_interface_property in dataBitsPerSymbol 8
set_interface_property in symbolsPerBeat 2
