package me.regexp;

/*******************************************************************************
 * Stand-in for me.regexp.RE, the J2ME regular expression class that no registry
 * serves: it holds only what ServiceForm calls, and hands on to jakarta-regexp's
 * org.apache.regexp.RE, which is bundled into the MIDlet jar.
 ******************************************************************************/
public class RE
{
  private org.apache.regexp.RE re;

  public RE(String pattern)
  {
    re = new org.apache.regexp.RE(pattern);
  }

  public boolean match(String search)
  {
    return re.match(search);
  }

  public String subst(String substituteIn, String substitution, int flags)
  {
    return re.subst(substituteIn, substitution, flags);
  }
}
