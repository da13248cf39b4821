# On-chip memory: an Avalon slave whose address span is the memory size in bytes.
set_module onchip_memory
set_module_property DISPLAY_NAME "On-Chip Memory"
set_module_property VERSION 1.0
set_module_property GROUP "Memories"
set_module_property DESCRIPTION "RAM inside the device"
add_documentation_link "Data Sheet" "http://www.example.com/docs/onchip_memory.pdf"
add_parameter memorySize LONG 4096
set_parameter_property memorySize ALLOWED_RANGE 4:1048576
add_parameter dataWidth INTEGER 32
set_parameter_property dataWidth ALLOWED_RANGE 8:128
add_interface clk clock end
add_interface s1 avalon end clk
set_interface_property s1 addressSpan 4096
bind_interface_property s1 addressSpan memorySize
