package com.pritanex;

/**
 * Checked exception with no message, built through the no-argument PritanexException constructor.
 */
public class GeneralPritanexException extends PritanexException {
}
