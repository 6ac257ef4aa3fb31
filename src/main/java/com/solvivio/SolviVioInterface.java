package com.solvivio;

import com.solvivio.data.SolviVio;
import com.solvivio.kernel.SolviVioException;

import java.io.IOException;

/**
 * In SolviVioImpl, init must run before the other methods, since it creates the format handler they
 * use.
 */
public interface SolviVioInterface {
  
  public void execute(SolviVio ce, SolviVioLoggingInterface celi) throws SolviVioException;
  
  public void init(SolviVio ce, SolviVioLoggingInterface celi) throws SolviVioException;

  public void loadFromResource(Class cls, String rsname, boolean paramtoo) throws IOException, SolviVioException;
  
  public void load(String filename, boolean paramtoo) throws IOException, SolviVioException;
  
  public void save(String filename) throws IOException;
  
  public String change(String what,String where,String value,String append_where) throws SolviVioException;
  
}
