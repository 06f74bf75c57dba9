/*
 * For each level-3 cell of the stand's plot, turns five per-cell flows, each scaled by the
 * simulation step, into recruit counts for PINUS_NIGRA, PINUS_SYLVESTRIS, PINUS_UNCINATA,
 * FAGUS_SILVATICA and ABIES_ALBA, and adds new trees of height 0.3 m at random points inside the
 * cell. The fractional part of each flow is settled by a random draw, so the expected count equals
 * the flow. When the model uses FAGACEES nothing is added.
 */
package sydy.model.dd;

import java.util.Iterator;
import java.util.Random;

import jeeb.lib.util.TicketDispenser;

import sydy.model.SydyAU;
import sydy.model.SydyModel;
import sydy.model.SydyPlot;
import sydy.model.SydySpecies;
import sydy.model.SydyStand;
import sydy.model.SydyTLCell;
import sydy.model.SydyTree;

/** Regeneration processing */
public class SydyRegeneration1 {

	/**
	 * Random draws are taken per cell and per species in a fixed order: one rounding draw, then
	 * two position draws per created tree. Reordering the species blocks changes the result
	 * obtained from a given seed.
	 */
	public static void processRegeneration(SydyStand newStand, TicketDispenser treeIdDispenser, int simulationStep, Random random, SydyModel m) {
		// nothing to do when FAGACEES is used
		if (m.isUsingFAGACEES()) return;
		SydyPlot plot = newStand.getPlot();
		SydyTree tree = null;

		//boucle sur les plus petits noeuds (niveau 3) ;
		
// count the AUs of the plot
int kont_au = 0;
boolean une_seule_AU = false;
 // Counts the level-2 cells of the plot; une_seule_AU becomes true only when there is exactly one.
 Iterator enu_au = plot.getCellsAtLevel2().iterator();
while (enu_au.hasNext()) {
	SydyAU au = (SydyAU)  enu_au.next();
	kont_au ++;
}
if (kont_au == 1) { une_seule_AU = true; }
		
	// Both are reassigned for each cell inside the ABIES_ALBA block.
	SydyAU audetlc = null;	
	String forest = null;	
		 Iterator enu_tlcs = plot.getCellsAtLevel3().iterator();
		while (enu_tlcs.hasNext()) {
			
			SydyTLCell tlc = (SydyTLCell) enu_tlcs.next(); 
			SydyAU au = tlc.getMother();
			
			String typp = "-";
			 // The AU type is read only when the cell has a positive AU number; otherwise it stays
			 // "-".
			 if (tlc.getAUNum() > 0) typp = au.getAUTypp();
			// Worked example: a flow of 0.35 with a step of 5 gives 1.75, so iflow is 1 and dflow
			// is 0.75. With probability 0.75 iflow becomes 2, keeping the expected count at 1.75.
			double flow = tlc.getFlowN() * simulationStep;
			int iflow = (int) flow;
			double dflow = flow - iflow;
			// Because && short-circuits, no random number is consumed when the flow is a whole
			// number.
			if (dflow > 0 && random.nextDouble() < dflow) 	{ iflow++; 			}
			if (iflow > 0){
				SydySpecies species = SydySpecies.PINUS_NIGRA;
				double z = tlc.getZ();	double h = 0.3;
				// Recruits start at age30 1. When the stand counts total age, the value is
				// converted with SydyDendrom.AgeTotfromAge30, and either way it is clamped to at
				// least 1.
				int age30 = 1;//PI age
				// In aggregate mode a single tree stands for all iflow recruits and carries that
				// count. It is placed at one random point in the cell's square, whose width serves
				// for both x and y.
				if (!newStand.getModeFullIndiv()) {
					double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
					double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
					tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,iflow,newStand.getDate());
					newStand.addTree(tree,tlc);
				} else {
					// In full-individual mode each recruit is its own tree with count 1, its own
					// id and its own random position.
					for(int j=0;j<iflow;j++){
						double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
						double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
						tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,1,newStand.getDate());
						newStand.addTree(tree,tlc);
					}
				}
			}
			// The same draw-and-create scheme is repeated for PINUS_SYLVESTRIS with getFlowY, then
			// for PINUS_UNCINATA and FAGUS_SILVATICA.
			flow = tlc.getFlowY() * simulationStep;
			iflow = (int) flow;
			dflow = flow - iflow;
			if (dflow > 0 && random.nextDouble() < dflow) 	{ iflow++; 			}
			if (iflow > 0){
				SydySpecies species = SydySpecies.PINUS_SYLVESTRIS;
				double z = tlc.getZ();	double h = 0.3;
				int age30 = 1;//PI age
				if (!newStand.getModeFullIndiv()) {
					double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
					double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
					tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,iflow,newStand.getDate());
					newStand.addTree(tree,tlc);
				} else {
					for(int j=0;j<iflow;j++){
						double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
						double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
						tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,1,newStand.getDate());
						newStand.addTree(tree,tlc);
					}
				}
			}
			flow = tlc.getFlowR() * simulationStep;
			iflow = (int) flow;
			dflow = flow - iflow;
			if (dflow > 0 && random.nextDouble() < dflow) 	{ iflow++; 			}
			if (iflow > 0){
				SydySpecies species = SydySpecies.PINUS_UNCINATA;
				double z = tlc.getZ();	double h = 0.3;
				int age30 = 1;//PI age
				
				if (!newStand.getModeFullIndiv()) {
					double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
					double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
					tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,iflow,newStand.getDate());
					newStand.addTree(tree,tlc);
				} else {
					for(int j=0;j<iflow;j++){
						double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
						double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
						tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,1,newStand.getDate());
						newStand.addTree(tree,tlc);
					}
				}
			}
			flow = tlc.getFlowH() * simulationStep;
			iflow = (int) flow;
			dflow = flow - iflow;
			if (dflow > 0 && random.nextDouble() < dflow) 	{ iflow++; 			}
			if (iflow > 0){
				SydySpecies species = SydySpecies.FAGUS_SILVATICA;
				double z = tlc.getZ();	double h = 0.3;
				int age30 = 1;//PI age
				if (!newStand.getModeFullIndiv()) {
					double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
					double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
					tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,iflow,newStand.getDate());
					newStand.addTree(tree,tlc);
				} else {
					for(int j=0;j<iflow;j++){
						double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
						double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
						tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,1,newStand.getDate());
						newStand.addTree(tree,tlc);
					}
				}
			}
				// ABIES_ALBA flow is scaled like the others but is then zeroed when the mother
				// AU's forest code is one of the four listed.
				flow = tlc.getFlowS() * simulationStep;
			audetlc = tlc.getMother();
			forest = audetlc.getAUVtxForest();
			// no regeneration in these forest types
			if (	 forest.equals("vr")
					|| forest.equals("be")
					|| forest.equals("bc")
					|| forest.equals("bp")
					)   { flow = 0.;  };
			// When the flow was zeroed, dflow is 0, so no rounding draw is consumed and no tree is
			// created.
			iflow = (int) flow;
			dflow = flow - iflow;
			if (dflow > 0 && random.nextDouble() < dflow) 	{ iflow++; 			}
			if (iflow > 0){
				SydySpecies species = SydySpecies.ABIES_ALBA;
				double z = tlc.getZ();	double h = 0.3;
				int age30 = 1;//PI age
				if (!newStand.getModeFullIndiv()) {
					double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
					double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
					tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,iflow,newStand.getDate());
					newStand.addTree(tree,tlc);
				} else {
					for(int j=0;j<iflow;j++){
						double x = tlc.getX() + tlc.getWidth() *  random.nextDouble();
						double y = tlc.getY() + tlc.getWidth() *  random.nextDouble();
						tree = new SydyTree(treeIdDispenser.getNext(),null,Math.max(1,newStand.getAgeIsTotalAge()?SydyDendrom.AgeTotfromAge30(age30,species):age30),h, 0.,x, y, z, species, h*0.5,1,newStand.getDate());
						newStand.addTree(tree,tlc);
					}
				}
			}
		}

	} // method
	} // class
