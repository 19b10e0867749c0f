/*
 * Holds a subcontractor's contact details, quote and discount as serializable public fields.
 */
package lwst;

import java.io.Serializable;

public class Subcontractor implements Serializable
{
public static final long serialVersionUID=3001L;
/**
 * Only contact starts as an empty string; the other strings start null.
 */
public String name,contact="",email,address,postcode,phoneNumber,status;
public double quote,discount;
}
