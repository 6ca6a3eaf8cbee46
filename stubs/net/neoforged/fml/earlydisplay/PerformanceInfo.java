/*
 * Stand-in for the loader's PerformanceInfo (NeoForge is not served here): the display context
 * carries it, and nothing here reads it.
 */
package net.neoforged.fml.earlydisplay;

public class PerformanceInfo {
    PerformanceInfo() {}
}
