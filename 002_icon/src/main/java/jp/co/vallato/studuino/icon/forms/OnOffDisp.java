/*
 * Declares no members of its own, so SimpleDisp supplies all behavior.
 */
package jp.co.vallato.studuino.icon.forms;

public class OnOffDisp extends SimpleDisp {
}
