package net.obvaza.mgmt.ooxml;

/**
 * A Formatting instruction is a marker for a text or for the presentation
 * of text in a Word document.
 * 
 *
 */
public interface FormatInstruction {

}
