#!/usr/bin/perl
# Stand-in for the CAD tool's simulator launch script: reports what it was asked to simulate and exits.
# One argument: "<simulator dir>,<project dir>,<system name>".
use strict;
use warnings;

my ($sim_dir, $project_dir, $system) = split(/,/, $ARGV[0] // '', 3);
die "usage: run_modelsim.pl <simulator dir>,<project dir>,<system name>\n" unless defined $system;
my $project = "$project_dir/${system}_sim/${system}_sim.mpf";
print "simulator launch stand-in\n";
print "simulator directory: $sim_dir\n";
print "project directory: $project_dir\n";
print "system: $system\n";
print "simulation project: $project", (-f $project ? "" : " (missing)"), "\n";
exit(-f $project ? 0 : 1);
