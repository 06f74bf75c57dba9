/*
 * Computes each year's seedling flows for five tree species on a plot's source TL cells, then
 * spreads them to the plot's other cells. updateAnnualSeedlingFlows scans each source cell's
 * neighbour sources for the closest qualifying seed source of each species. It passes that
 * distance and the source's per-hectare value to the species' calcFlow method, which combines a
 * fitted distance curve, a random residual, a square-root production factor, the plot's external
 * flux and an altitude filter. updateAnnualSeedlingFlows_NEW does the same per species through
 * updateFlowSpecies and calcFlowSpecies. Both finish with setFlows123, which must run after the
 * source cells hold their flows because it copies or averages those flows onto other cells.
 */
package sydy.model.dd;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import sydy.model.SydyAU;
import sydy.model.SydyInitialParameters;
import sydy.model.SydyModel;
import sydy.model.SydyPlot;
import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyUseful;

public class SydySpread1
{

/**
 * Writes flow, distance and source value for each species into every source cell whose AU number
 * is non-zero, then calls setFlows123 once after all source cells are done. Two calls on the same
 * stand can differ because the calcFlow methods and the negative-grid distance cut both draw from
 * Math.random.
 */
public static void updateAnnualSeedlingFlows (SydyStand newStand, SydyModel model)
// Regeneration flows of the five species are computed for every source TL cell (cell in a smaller grid than the GIS one),
// from the nearest mature source of each species, then spread to the other cells by setFlows123
{
    // With FAGACEES in use nothing is computed, setFlows123 included, so every cell keeps the
    // flows it already holds.
    if (model.isUsingFAGACEES()) {
        return;
    }

    SydyPlot plot= newStand.getPlot();
    SydyUseful.Logpln(true,"Sydy","updateAnnualSeedlingFlows");

    double flowH = 0.;
    double flowS = 0.;
    double flowN = 0.;
    double flowY = 0.;
    double flowR = 0.;
    double puissH = 0.;
    double puissS = 0.;
    double puissN = 0.;
    double puissY = 0.;
    double puissR = 0.;
    double puissG_ha = 1.;

    // Holds the ids of the source cells; each id is resolved with plot.getCell.
    Vector sourceList = plot.getSourceList();

    int gridsouH = 0;
    int gridsouS = 0;
    int gridsouN = 0;
    int gridsouY = 0;
    int gridsouR = 0;

    double radsouH = 0.;
    double radsouS = 0.;
    double radsouN = 0.;
    double radsouY = 0.;
    double radsouR = 0.;

    SydyInitialParameters sydySettings = model.getSydyInitialParameters();
    double cw = newStand.getPlot().getCellWidth();
    double AreaRepresentedByONETLCgroup = (sydySettings.Cells*cw*cw);
    double la = Math.sqrt(AreaRepresentedByONETLCgroup/Math.PI);

    // Each source cell is the target of one pass here and, through other cells' neighbour lists,
    // can also be a seed source for other targets.
    for (int i = 0; i < sourceList.size(); i++){
        SydyTLCell tlc_cible = plot.getCell((Integer) sourceList.get(i));
        SydyAU aucib = tlc_cible.getMother();
        double aucib_radius = aucib.getRadiusByTLCgroup();
        // there is no regeneration when AU number is zero
        if (aucib.getAUNum()!=0){

            // MAX_VALUE means no source found yet; each calcFlow method tests for it and then
            // falls back to the external flux alone.
            double distH = Double.MAX_VALUE ;
            double distS = Double.MAX_VALUE ;
            double distN = Double.MAX_VALUE ;
            double disthorizY = Double.MAX_VALUE ;
            double distR = Double.MAX_VALUE ;

            // Reset per target so that a source grid or value found for the previous target cannot
            // trigger the random cut or be recorded here.
            gridsouH = 0;
            gridsouS = 0;
            gridsouN = 0;
            gridsouY = 0;
            gridsouR = 0;
            puissH = 0.;
            puissS = 0.;
            puissN = 0.;
            puissY = 0.;
            puissR = 0.;

            boolean oldNeighbouring = false;

            double radsou = 0.;

            int idfluxS = 0;
            int idfluxH = 0;
            int idfluxN = 0;
            int idfluxY = 0;
            int idfluxR = 0;

            if (oldNeighbouring){

                double dist;

                Collection n = tlc_cible.getNeighbourSources();
                Iterator j = n.iterator();

                SydyTLCell tlc_source;

                while (j.hasNext()){

                    tlc_source = plot.getCell((Integer) (j.next()));

                    dist=Math.sqrt((tlc_cible.getXCenter()-tlc_source.getXCenter())*(tlc_cible.getXCenter()-tlc_source.getXCenter())+(tlc_cible.getYCenter()-tlc_source.getYCenter())*(tlc_cible.getYCenter()-tlc_source.getYCenter()));

                    if (tlc_source.getAge30maxH()>=40){
                        if (dist<distH){
                            double puiss = tlc_source.getGF9s(3) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissH = puiss;
                                distH = dist;
                                radsouH = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouH = tlc_source.getMother().getGrid();
                                idfluxH = tlc_source.getId();
                            }
                        }
                    }
                    if (tlc_source.getAge30maxS()>=40){
                        if (dist<distS){
                            double puiss = (tlc_source.getGF9s(4)) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissS = puiss;
                                distS = dist;
                                radsouS = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouS = tlc_source.getMother().getGrid();
                                idfluxS = tlc_source.getId();
                            }
                        }
                    }
                    if (tlc_source.getAge30maxN()>=40){
                        if (dist<distN){
                            double puiss = (tlc_source.getGF9s(0)) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissN = puiss;
                                distN = dist;
                                radsouN = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouN = tlc_source.getMother().getGrid();
                                idfluxN = tlc_source.getId();
                            }
                        }
                    }
                    if (tlc_source.getAge30maxY()>=40){
                        if (dist<disthorizY){
                            double puiss = (tlc_source.getGF9s(1)) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissY = puiss;
                                disthorizY = dist;
                                radsouY = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouY = tlc_source.getMother().getGrid();
                                idfluxY = tlc_source.getId();
                            }
                        }
                    }
                    if (tlc_source.getAge30maxR()>=40){
                        if (dist<distR){
                            double puiss = tlc_source.getGF9s(2) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissR = puiss;
                                distR = dist;
                                radsouR = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouR = tlc_source.getMother().getGrid();
                                idfluxR = tlc_source.getId();
                            }
                        }
                    }
                }
            }
            else{

                Collection n = tlc_cible.getNeighbourSources();
                Iterator j = n.iterator();

                SydyTLCell tlc_source;
                double dist;

                while (j.hasNext()) {

                    // Each neighbour entry is an IdDist carrying the neighbour's cell id and a
                    // precomputed distance, so no distance is computed in this loop.
                    SydyPlot.IdDist iddist = (SydyPlot.IdDist)j.next();
                    tlc_source = plot.getCell(iddist.id);
                    dist=iddist.dist;

                    // A neighbour counts for a species only if its Age30max for that species is at
                    // least 40, it is strictly closer than the best so far and its GF9s per
                    // hectare is positive; on a tie the earlier neighbour is kept. GF9s index 3
                    // feeds H, 4 S, 0 N, 1 Y and 2 R.
                    if (tlc_source.getAge30maxH()>=40){
                        if (dist<distH){
                            double puiss = tlc_source.getGF9s(3) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissH = puiss;
                                distH = dist;
                                radsouH = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouH = tlc_source.getMother().getGrid();
                                idfluxH = tlc_source.getId();
                            }
                        }
                    }
                    if (tlc_source.getAge30maxS()>=40){
                        if (dist<distS){
                            double puiss = (tlc_source.getGF9s(4)) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissS = puiss;
                                distS = dist;
                                radsouS = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouS = tlc_source.getMother().getGrid();
                                idfluxS = tlc_source.getId();
                            }
                        }
                    }
                    if (tlc_source.getAge30maxN()>=40){
                        if (dist<distN){
                            double puiss = (tlc_source.getGF9s(0)) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissN = puiss;
                                distN = dist;
                                radsouN = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouN = tlc_source.getMother().getGrid();
                                idfluxN = tlc_source.getId();
                            }
                        }
                    }
                    if (tlc_source.getAge30maxY()>=40){
                        if (dist<disthorizY){
                            double puiss = (tlc_source.getGF9s(1)) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissY = puiss;
                                disthorizY = dist;
                                radsouY = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouY = tlc_source.getMother().getGrid();
                                idfluxY = tlc_source.getId();
                            }
                        }
                    }
                    if (tlc_source.getAge30maxR()>=40){
                        if (dist<distR){
                            double puiss = tlc_source.getGF9s(2) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
                            if (puiss > 0){
                                puissR = puiss;
                                distR = dist;
                                radsouR = tlc_source.getMother().getRadiusByTLCgroup();
                                gridsouR = tlc_source.getMother().getGrid();
                                idfluxR = tlc_source.getId();
                            }
                        }
                    }
                }
            }
            // A species for which no neighbour qualified records id 0.
            tlc_cible.setIdFluxS(idfluxS);
            tlc_cible.setIdFluxH(idfluxH);
            tlc_cible.setIdFluxN(idfluxN);
            tlc_cible.setIdFluxY(idfluxY);
            tlc_cible.setIdFluxR(idfluxR);

            // For a source in a negative grid (other than -99), the distance is randomly
            // reduced by up to twice the radius of the source TLC group
            if ((gridsouH<0)&&(gridsouH!=-99)) distH=Math.max(0.,distH-Math.random()*Math.max(0.,2.*radsouH));
            // Example: a distance of 120 with a source radius of 30 is cut by up to 60, landing in
            // (60, 120]; the outer Math.max stops it going below 0. When no source qualified, the
            // grid keeps its reset value 0 and no cut happens.
            if ((gridsouS<0)&&(gridsouS!=-99)) distS=Math.max(0.,distS-Math.random()*Math.max(0.,2.*radsouS));
            if ((gridsouN<0)&&(gridsouN!=-99)) distN=Math.max(0.,distN-Math.random()*Math.max(0.,2.*radsouN));
            if ((gridsouY<0)&&(gridsouY!=-99)) disthorizY=Math.max(0.,disthorizY-Math.random()*Math.max(0.,2.*radsouY));
            if ((gridsouR<0)&&(gridsouR!=-99)) distR=Math.max(0.,distR-Math.random()*Math.max(0.,2.*radsouR));

            // calcul des flux

            flowH = calcFlowH(distH,puissH,tlc_cible,plot);
            flowS = calcFlowS(distS,puissS,tlc_cible,plot);
            flowN = calcFlowN(distN,puissN,tlc_cible,plot);
            flowY = calcFlowY(disthorizY,puissY,tlc_cible,plot);
            flowR = calcFlowR(distR,puissR,tlc_cible,plot);

            // The stored flows here are only the source cells' flows; setFlows123 later derives
            // every other cell's flows from them.
            tlc_cible.setFlowH(flowH);
            tlc_cible.setFlowS(flowS);
            tlc_cible.setFlowN(flowN);
            tlc_cible.setFlowY(flowY);
            tlc_cible.setFlowR(flowR);

            // The stored distance is the one after any random cut, or MAX_VALUE when no source
            // qualified.
            tlc_cible.setDistH(distH);
            tlc_cible.setDistS(distS);
            tlc_cible.setDistN(distN);
            tlc_cible.setDistY(disthorizY);
            tlc_cible.setDistR(distR);

            tlc_cible.setPuissH(puissH);
            tlc_cible.setPuissS(puissS);
            tlc_cible.setPuissN(puissN);
            tlc_cible.setPuissY(puissY);
            tlc_cible.setPuissR(puissR);

        }
    }
    // Finally, perform the weighted average
    setFlows123(plot);
}

/**
 * Computes flows for silver fir and Scots pine only, one species pass at a time, then calls
 * setFlows123 once after both so that it spreads finished source-cell flows.
 */
public static void updateAnnualSeedlingFlows_NEW (SydyStand newStand, SydyModel model)
// Regeneration flows computed per species (silver fir and Scots pine), then spread to the other cells
{
  updateFlowSpecies(newStand,model,SydySpecies.ABIES_ALBA); 
  updateFlowSpecies(newStand,model,SydySpecies.PINUS_SYLVESTRIS);
  
  SydyPlot plot= newStand.getPlot(); 
  setFlows123(plot);
}


/**
 * Single-species form of the source-cell pass. It has no Age30max threshold and no negative-grid
 * distance cut: a neighbour qualifies as soon as its GF9sSpecies value for the species is
 * positive.
 */
public static void updateFlowSpecies (SydyStand newStand, SydyModel model, SydySpecies species)
// Regeneration flows for a species. 
// Flows are computed for every source TL cell whose AU number is not zero

{
  
  SydyPlot plot= newStand.getPlot();
  
  double flowX=0.;
  double puissX=0.;
  double puissG_ha = 1.;

  // Source TL cells of the plot
  Vector sourceList = plot.getSourceList();

  for (int i = 0; i < sourceList.size(); i++){
    SydyTLCell tlc_cible = plot.getCell((Integer) sourceList.get(i));
    SydyAU aucib = tlc_cible.getMother();
    
    // there is no regeneration when AU number is zero
    if (aucib.getAUNum()!=0){

        // Reset for each target; if no neighbour qualifies, the distance stays MAX_VALUE and
        // puissX stays 0, so calcFlowSpecies returns the external flux only (0 for a species it
        // does not map).
        double disthorizX = Double.MAX_VALUE ;
        puissX = 0.;

        Collection n = tlc_cible.getNeighbourSources();
        Iterator j = n.iterator();
        
        SydyTLCell tlc_source;
        double dist;
        
        // the first neighbour source holding the species is used
        while (j.hasNext()) {

          SydyPlot.IdDist iddist = (SydyPlot.IdDist)j.next();
          tlc_source = plot.getCell(iddist.id);
          dist=iddist.dist;

          // Until the break, disthorizX is still MAX_VALUE, so this test rejects only a neighbour
          // whose distance is itself MAX_VALUE; which neighbour is chosen depends on the
          // collection's iteration order.
          if (tlc_source.getGF9sSpecies(species)>0) {
            if (dist<disthorizX){
              disthorizX = dist;
              puissX = (tlc_source.getGF9sSpecies(species)) / ((tlc_source.getWidth()*tlc_source.getWidth())/10000);
              break;
            }          
          }
        }
      // Dispatches by species to the matching calcFlow method, which also adds the external flux
      // and applies the altitude filter.
      flowX = calcFlowSpecies(species,disthorizX,puissX,tlc_cible,plot);

      tlc_cible.setFlowSpecies(species,flowX);
      
      tlc_cible.setDistSpecies(species,disthorizX);
      tlc_cible.setPuissSpecies(species,puissX);
    }
  }
    
}


// Finally, perform the weighted average
public static void setFlows123 (SydyPlot plot){

    // Walks the level-2 AUs and fills their cells' flows from the regeneration cells named by
    // regeId1 to regeId3, so the source-cell flows must already be set. AUs with a null cell
    // collection are skipped.
    Iterator iau = plot.getCellsAtLevel2().iterator();

    while (iau.hasNext()){
        SydyAU au = (SydyAU) iau.next();
        if(au.getCells() == null) continue;

        // AUs in a grid other than -99: non-source cells take the flows of their first regeneration cell
        if(au.getGrid() != -99){
            // In these AUs source cells keep their own computed flows, and every other cell takes
            // a plain copy of the regeId1 cell's five flows, with no distance weighting.
            Iterator ic = au.getCells().iterator();
            while(ic.hasNext()){
                SydyTLCell tlc = (SydyTLCell)ic.next();
                if (!tlc.isSource()){
                    SydyTLCell cell1 = plot.getCell(tlc.getRegeId1());
                    tlc.setFlowH(cell1.getFlowH());
                    tlc.setFlowS(cell1.getFlowS());
                    tlc.setFlowN(cell1.getFlowN());
                    tlc.setFlowY(cell1.getFlowY());
                    tlc.setFlowR(cell1.getFlowR());
                }
            }
            continue;
        }

        double dist1,dist2,dist3;
        SydyTLCell cell1,cell2,cell3;

        Iterator ic = au.getCells().iterator();

            while(ic.hasNext()){
                SydyTLCell tlc = (SydyTLCell)ic.next();

                // In grid -99 AUs every cell, source or not, is overwritten with the average of up
                // to three regeneration cells. A regeId2 or regeId3 of 0 or less reuses cell1 and
                // dist1, so when only regeId1 is set the average equals cell1's flow exactly.
                cell1 = plot.getCell(tlc.getRegeId1());
                cell2 = cell1;
                cell3 = cell1;
                dist1 = tlc.getDistId1();
                dist2 = dist1;
                dist3 = dist1;

                if (tlc.getRegeId2()>0){
                    cell2 = plot.getCell(tlc.getRegeId2());
                    dist2 = tlc.getDistId2();
                }
                if (tlc.getRegeId3()>0){
                    cell3 = plot.getCell(tlc.getRegeId3());
                    dist3 = tlc.getDistId3();
                }


                
                // distance offset, keeps the weights of very close cells bounded
                double dec=50.; 
                
                // Inverse-distance weighting with weights 1/(dist+50). Example: distances 0, 50
                // and 150 give weights 0.02, 0.01 and 0.005; flows 10, 4 and 0 then give
                // (0.2+0.04+0)/0.035 ≈ 6.86.
                tlc.setFlowH((cell1.getFlowH()/(dist1+dec)+cell2.getFlowH()/(dist2+dec)+cell3.getFlowH()/(dist3+dec))/(1/(dist1+dec)+1/(dist2+dec)+1/(dist3+dec)));
                tlc.setFlowS((cell1.getFlowS()/(dist1+dec)+cell2.getFlowS()/(dist2+dec)+cell3.getFlowS()/(dist3+dec))/(1/(dist1+dec)+1/(dist2+dec)+1/(dist3+dec)));
                tlc.setFlowN((cell1.getFlowN()/(dist1+dec)+cell2.getFlowN()/(dist2+dec)+cell3.getFlowN()/(dist3+dec))/(1/(dist1+dec)+1/(dist2+dec)+1/(dist3+dec)));
                tlc.setFlowY((cell1.getFlowY()/(dist1+dec)+cell2.getFlowY()/(dist2+dec)+cell3.getFlowY()/(dist3+dec))/(1/(dist1+dec)+1/(dist2+dec)+1/(dist3+dec)));
                tlc.setFlowR((cell1.getFlowR()/(dist1+dec)+cell2.getFlowR()/(dist2+dec)+cell3.getFlowR()/(dist3+dec))/(1/(dist1+dec)+1/(dist2+dec)+1/(dist3+dec)));

            }

    }
}

/**
 * Maps each species to its calcFlow method: black pine to N, Scots pine to Y, beech to H, silver
 * fir to S and mountain pine to R.
 */
public static double calcFlowSpecies (SydySpecies species, double disthorizX, double puissX, SydyTLCell tlc_cible, SydyPlot plot)
{
  if (SydySpecies.PINUS_NIGRA.equals(species)) {
    return calcFlowN(disthorizX,puissX,tlc_cible,plot);
  }
  else if (SydySpecies.PINUS_SYLVESTRIS.equals(species)) {
    return calcFlowY(disthorizX,puissX,tlc_cible,plot);
  }
  else if (SydySpecies.FAGUS_SILVATICA.equals(species)) {
    return calcFlowH(disthorizX,puissX,tlc_cible,plot);
  }
  else if (SydySpecies.ABIES_ALBA.equals(species)) {
    return calcFlowS(disthorizX,puissX,tlc_cible,plot);
  } 
  else if (SydySpecies.PINUS_UNCINATA.equals(species)) {
    return calcFlowR(disthorizX,puissX,tlc_cible,plot);
  } 
  else 
  {
    // Any other species, or null, gets no flow at all, not even the external flux or the altitude
    // filter.
    return 0.;
  }
}

/**
 * All five calcFlow methods share one shape. If a source was found, a fitted log-flow curve in
 * distance goes through exp and minus 1.1, a random residual is added and the result is clipped at
 * 0. It is then divided by a species divisor, multiplied by sqrt(puiss/40) and given the plot's
 * external flux. With no source, only the external flux is used; both paths then pass the altitude
 * filter.
 */
public static double calcFlowH (double distH, double puissH, SydyTLCell tlc_cible,SydyPlot plot) // Beech
{
    double flowH = 0.;

    if (distH<Double.MAX_VALUE && puissH>0){

        // calcul direct du flux
        double lph = 4.1714*Math.exp(-0.3023*Math.pow((distH + 15),0.3406)) ;

        // At distance 0, lph ≈ 1.95, so this gives about exp(1.955) − 1.1 ≈ 5.96; the value falls
        // as distance grows.
        flowH = Math.exp(lph+0.0040303317535545025)-1.1 ; // -1.1 allows the flow to go down to zero
        double uni = 0.;
        // The rejection loop keeps uni in [0.2, 1), so ranexp = 1/uni − 1 lies in (0, 4]; for
        // example uni = 0.5 gives ranexp = 1.
        while (uni<0.2){
            uni = Math.random();
        }

        double ranexp = 1./uni-1.;
        // The positive term fades to 0 at distance 1000 and the negative one at 2000. Example at
        // distance 0 with ranexp 1: 1/0.8 − 1.6 = −0.35, so 5.96 becomes about 5.61, and about
        // 1.40 after the division by 4.
        double pseudo_residu = ((ranexp/0.8)*Math.pow(Math.max(0.,1000.-distH)/1000.,4.))+-1.6*Math.pow(Math.max(0.,2000.-distH)/2000.,9.);
        flowH = Math.max(0.,flowH+pseudo_residu);

        flowH /= 4.;

        // Correction by the production of the source:
        // square root of the source basal area per ha relative to 40
        double puissG_ha = Math.sqrt(puissH/40);
        // A source value of 40 gives factor 1, 10 gives 0.5 and 160 gives 2.
        flowH *= puissG_ha;


        if (flowH<0) flowH=0; // by security
        // Add external seed flux
        flowH+=plot.getExtFlowH();

    }

    else{
        // No source, or a source value of 0: only the external flux, which still passes the
        // altitude filter below.
        flowH = plot.getExtFlowH();
    }
    // Altitude filter: flow reduced linearly when the site lies below the species' AltiCompMIN
    if (tlc_cible.getTLCSite()!=null) flowH *= 1.-Math.min(1.,Math.max(0.,((SydySpecies.getSpeciesAltiCompMIN("h")-tlc_cible.getAltiCompNow())/100.)));
    // The filter factor is 1 − clamp((AltiCompMIN − AltiCompNow)/100, 0, 1): a site 50 below the
    // minimum keeps half the flow, one 100 or more below keeps none, and one at or above the
    // minimum keeps all of it. The filter is skipped when the target cell has no site.
    return flowH;
}

public static double calcFlowS (double distS, double puissS, SydyTLCell tlc_cible,SydyPlot plot) // Silver fir
{
    double flowS = 0.;

    // Same structure as calcFlowH, with silver-fir coefficients and a divisor of 9.
    if (distS<Double.MAX_VALUE && puissS>0){

        // Direct flux computing
        double lps = -0.5099+11.6528*Math.pow(distS + 15, -0.4007) ;
        // At distance 0, lps ≈ 3.43, giving about exp(3.433) − 1.1 ≈ 29.9 before the residual, or
        // about 3.3 after dividing by 9.
        flowS = Math.exp(lps+0.006273214285714286)-1.1 ; // -1.1 allows the flow to go down to zero

        double uni = 0.;
        while (uni<0.2){
            uni = Math.random();
        }
        double ranexp = 1./uni-1.;
        // The positive residual fades to 0 at distance 800 and the negative term at 2000; with
        // ranexp at most 4, the positive term is at most 4/0.45 ≈ 8.9 at distance 0.
        double pseudo_residu = ((ranexp/0.45)*Math.pow(Math.max(0.,800.-distS)/800.,4.))+-2.*Math.pow(Math.max(0.,2000.-distS)/2000.,10.);
        flowS = Math.max(0.,flowS+pseudo_residu);

        flowS /= 9.;

        double puissG_ha = Math.sqrt(puissS/40);
        flowS *= puissG_ha;



        if (flowS<0) flowS=0;
        //Add external seed flux
        flowS+=plot.getExtFlowS();
    }

    else{
        flowS=plot.getExtFlowS();
    }
    // Altitude filter: flow reduced linearly when the site lies below the species' AltiCompMIN
    if (tlc_cible.getTLCSite()!=null) flowS *= 1.-Math.min(1.,Math.max(0.,((SydySpecies.getSpeciesAltiCompMIN("s")-tlc_cible.getAltiCompNow())/100.)));
    return flowS;
}


// Seed flux from the source production, the distance and the basal area on the target cell

public static double calcFlowN (double distN, double puissN, SydyTLCell tlc_cible,SydyPlot plot) // Black pine
{
    // Unlike the beech and silver-fir curves, this curve also depends on the basal area already on
    // the target cell.
    double flowN = 0.;

    if (distN<Double.MAX_VALUE && puissN>0){

        // The target cell's basal area per hectare for this species comes from getGFs index 0; the
        // rest of getGha, clamped at 0, counts as other species. Own-species basal area raises the
        // log-flow and other basal area lowers it.
        double gha_N = tlc_cible.getGFs(0)/((tlc_cible.getWidth()*tlc_cible.getWidth())/10000) ;
        double gha_autre = Math.max(0.,tlc_cible.getGha() - gha_N);

        // At distance 0 with no basal area on the target, lpn ≈ 0.807, so the flow before the
        // residual is about exp(0.809) − 1.1 ≈ 1.15.
        double lpn = 0.2121 + 2320.8*Math.pow(distN + 15, -3.0535) + 0.00136*gha_N - 0.00537*gha_autre;

        // Direct flux computing
        flowN = Math.exp(lpn+0.0021637426900584793)-1.1; // -1.1 allows the flow to go down to zero

        // Residual and penalty calculus.
        double uni = 0.;
        while (uni<0.2){
            uni = Math.random();
        }

        double ranexp = 1./uni-1.;
        // ranexp is cubed, so the positive term reaches at most (4/2.6)^3 ≈ 3.64 at distance 0 and
        // stays near 0 for small draws; both terms vanish beyond distance 250.
        double pseudo_residu = Math.pow((ranexp/2.6),3)*Math.pow(Math.max(0.,250.-distN)/250.,4)+-0.5*Math.pow(Math.max(0.,250.-distN)/250.,20);


        flowN = Math.max(0.,flowN+pseudo_residu);

        flowN /= 3.;

        //Correction by GFs of the source:
        //square root of the source GF9s per ha relative to 40
        double puissG_ha = Math.sqrt(puissN/40);
        flowN *= puissG_ha;

        if (flowN<0) flowN=0;
        //Add external seed flux
        flowN+=plot.getExtFlowN();
    }

    else{
        flowN = plot.getExtFlowN() ;
    }
    // Altitude filter: flow reduced linearly when the site lies below the species' AltiCompMIN
    if (tlc_cible.getTLCSite()!=null) flowN *= 1.-Math.min(1.,Math.max(0.,((SydySpecies.getSpeciesAltiCompMIN("n")-tlc_cible.getAltiCompNow())/100.)));
    return flowN;
}


public static double calcFlowY (double disthorizY, double puissY, SydyTLCell tlc_cible,SydyPlot plot) // Scot's pine
{
    double flowY = 0.;

    if(disthorizY<Double.MAX_VALUE && puissY>0){

        // Target basal area comes from getGFs index 1 and is split as in calcFlowN, here with
        // Scots-pine coefficients.
        double gha_Y = tlc_cible.getGFs(1)/((tlc_cible.getWidth()*tlc_cible.getWidth())/10000) ;
        double gha_autre = Math.max(0.,tlc_cible.getGha() - gha_Y);

        // At distance 0 with no basal area, lpy ≈ 0.291, giving about exp(0.292) − 1.1 ≈ 0.24
        // before the residual.
        double lpy = 0.1362 + 0.9762*Math.pow(disthorizY+15,-0.6789) + 0.00301*gha_Y - 0.00155*gha_autre;

        flowY = Math.exp(lpy+0.0003720238095238095)-1.1 ; // -1.1 allows the flow to go down to zero

        // Residual et pseudo_residual draw
        double uni = 0.;
        while (uni<0.2){
            uni = Math.random();
        }
        double ranexp = 1/uni-1;
        // Both terms vanish beyond distance 1000; the positive term is at most (4/3.2)^3 ≈ 1.95.
        double pseudo_residu = Math.pow((ranexp/3.2),3)*Math.pow(Math.max(0.,1000.-disthorizY)/1000.,4)+-0.5*Math.pow(Math.max(0.,1000-disthorizY)/1000.,15);
        flowY = Math.max(0.,flowY+pseudo_residu);

        flowY /= 3.;


        // Correction by the production of the source
        double puissG_ha = Math.sqrt(puissY/40);
        flowY *= puissG_ha;


        if (flowY<0) flowY=0;
        // Ajout d'un flux externe
        flowY += plot.getExtFlowY();
    }
    else{
        flowY = plot.getExtFlowY() ;
    }
    // Altitude filter: flow reduced linearly when the site lies below the species' AltiCompMIN
    if (tlc_cible.getTLCSite()!=null) flowY *= 1.-Math.min(1.,Math.max(0.,((SydySpecies.getSpeciesAltiCompMIN("y")-tlc_cible.getAltiCompNow())/100.)));
    return flowY;
}


public static double calcFlowR (double distR, double puissR, SydyTLCell tlc_cible,SydyPlot plot) // Mountain pine
{

    double flowR= 0.;

    if( distR<Double.MAX_VALUE && puissR>0){

        double gha_R = tlc_cible.getGFs(2)/((tlc_cible.getWidth()*tlc_cible.getWidth())/10000) ;
        double gha_autre = Math.max(0., tlc_cible.getGha()- gha_R);

        // Target basal area comes from getGFs index 2. With an exponent of only −0.00228, the two
        // large constants nearly cancel: without basal area, lpr is about 0.43 at distance 0 and
        // about 0.10 at distance 985.
        double lpr = -34.3446+34.9899*Math.pow(distR+15,-0.00228)-0.00597*gha_R - 0.00366*gha_autre ;

        flowR = Math.exp(lpr+0.0006596685082872929)-1.1; // -1.1 allows the flow to go down to zero

        // residual and pseudo_residual draw
        double uni = 0.;
        while (uni<0.2){
            uni = Math.random();
        }

        double ranexp = 1/uni-1;
        // Both terms vanish beyond distance 500; the positive term is at most (4/2.8)^3 ≈ 2.92.
        double pseudo_residu = Math.pow((ranexp/2.8),3)*Math.pow(Math.max(0.,500-distR)/500,3)+-0.25*Math.pow(Math.max(0.,500-distR)/500,5);
        flowR = Math.max(0,flowR+pseudo_residu) ;

        flowR /= 4.;

        // Correction by the production of the source
        double puissG_ha = Math.sqrt(puissR/40);
        flowR *= puissG_ha;

        if (flowR<0) flowR=0;
        // Ajout d'un flux externe
        flowR += plot.getExtFlowR();
    }
    else{
        // No source, or a source value of 0: only the external flux, still passed through the
        // altitude filter.
        flowR = plot.getExtFlowR() ;
    }
    // Altitude filter: flow reduced linearly when the site lies below the species' AltiCompMIN
    if (tlc_cible.getTLCSite()!=null) flowR *= 1.-Math.min(1.,Math.max(0.,((SydySpecies.getSpeciesAltiCompMIN("r")-tlc_cible.getAltiCompNow())/100.)));
    return flowR;
}
}
