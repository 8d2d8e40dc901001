package model;

//-----------------------------------------------------------------------------------------------------------------------
// etat d'un lien apres evaluation avec un mot
public enum Etat {
	Inconnu, Nouveau, Rien, Imprevu
}
