package ixnefen;

class Vet {//tutte le operazioni riguardanti le stringe
    
    /**
     * Returns the index of the first null from index 1 on. For example, {"x","y",null} gives 2.
     */
    public static int getDim(String[] parVet){//returna la dimensione di un vettore di stringhe
        int d;
        for(d=1;parVet[d]!=null;d++);
        return d;
    }
    
    
}
