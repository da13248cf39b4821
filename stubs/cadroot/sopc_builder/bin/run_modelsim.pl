#!/usr/bin/perl
# Stand-in for the CAD tool's simulator launch script: reports what it was asked to simulate and exits.
# One argument: "<simulator dir>,<project dir>,<system name>". The report goes to standard output and,
# when the simulation folder exists, to <system>_sim/simulator_launch.txt there (the editor shows no output).
use strict;
use warnings;

my ($sim_dir, $project_dir, $system) = split(/,/, $ARGV[0] // '', 3);
die "usage: run_modelsim.pl <simulator dir>,<project dir>,<system name>\n" unless defined $system;
my $project = "$project_dir/${system}_sim/${system}_sim.mpf";
my $report = "simulator launch stand-in\n"
    . "simulator directory: $sim_dir\n"
    . "project directory: $project_dir\n"
    . "system: $system\n"
    . "simulation project: $project" . (-f $project ? "" : " (missing)") . "\n";
print $report;
if (-d "$project_dir/${system}_sim" && open(my $fh, '>', "$project_dir/${system}_sim/simulator_launch.txt")) {
    print $fh $report;
    close($fh);
}
exit(-f $project ? 0 : 1);
