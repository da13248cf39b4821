# Streaming source: sends 32-bit beats (4 symbols of 8 bits).
set_module stream_source
set_module_property DISPLAY_NAME "Pattern Generator"
set_module_property VERSION 1.0
set_module_property GROUP "Streaming"
add_interface clk clock end
add_interface out avalon_streaming start clk
set_interface_property out dataBitsPerSymbol 8
set_interface_property out symbolsPerBeat 4
