# Streaming width adapter, inserted between a source and a sink whose beat widths differ.
set_module avalon_st_adapter
set_module_property DISPLAY_NAME "Streaming Width Adapter"
set_module_property VERSION 1.0
set_module_property GROUP "Streaming"
set_module_property INTERNAL true
add_parameter inBitsPerSymbol INTEGER 8
add_parameter inSymbolsPerBeat INTEGER 1
add_parameter outBitsPerSymbol INTEGER 8
add_parameter outSymbolsPerBeat INTEGER 1
add_interface clk clock end
add_interface in avalon_streaming end clk
bind_interface_property in dataBitsPerSymbol inBitsPerSymbol
bind_interface_property in symbolsPerBeat inSymbolsPerBeat
add_interface out avalon_streaming start clk
bind_interface_property out dataBitsPerSymbol outBitsPerSymbol
bind_interface_property out symbolsPerBeat outSymbolsPerBeat
