package com.cyvavik.umovandroid.model;

import java.io.Serializable;

/**
 * Classe para identificar o status da sincronização de uma mídia através das
 * informações de progresso enviadas
 */
public class MediaSyncStatus implements Serializable {

	/**
	 * Explicit serialVersionUID. Changing it breaks deserialization of instances written before
	 * the change.
	 */
	private static final long serialVersionUID = -8456628748333054770L;

	/**
	 * The counters are independent plain ints. Nothing here checks that packageNumber stays within
	 * totalPackagesCount or that indexes stay consistent.
	 */
	private int currentMediaIndex;
	private int remainingMediasCount;
	private int packageNumber;
	private int totalPackagesCount;
	private int maxPackageSize;
	/**
	 * Starts as "", so getNetwork returns null only after setNetwork(null).
	 */
	private String network = "";

	/**
	 * Recupera o índice da mídia cuja transmissão está sendo realizada
	 * dentro da relação de mídias a transmitir
	 * 
	 * @return - currentMediaIndex
	 */
	public int getCurrentMediaIndex() {
		return currentMediaIndex;
	}

	/**
	 * Define o índice da mídia cuja transmissão está sendo realizada dentro da
	 * relação de mídias a transmitir
	 * 
	 * @param currentMediaIndex
	 */
	public void setCurrentMediaIndex(int currentMediaIndex) {
		this.currentMediaIndex = currentMediaIndex;
	}

	/**
	 * Recupera a quantidade de mídias que ainda ficam a transmitir
	 * 
	 * @return
	 */
	public int getRemainingMediasCount() {
		return remainingMediasCount;
	}

	/**
	 * Define o número de mídias que ainda faltam para transmissão
	 * 
	 * @param remainingMediasCount
	 */
	public void setRemainingMediasCount(int remainingMediasCount) {
		this.remainingMediasCount = remainingMediasCount;
	}

	/**
	 * Recupera o número do pacote cuja transmissão está sendo realizada dentro
	 * da mídia sendo transmitida
	 * 
	 * @return - packageNumber
	 */
	public int getPackageNumber() {
		return packageNumber;
	}

	/**
	 * Define o número do pacote cuja transmissão está sendo realizada dentro da
	 * mídia sendo transmitida
	 * 
	 * @param packageNumber
	 */
	public void setPackageNumber(int packageNumber) {
		this.packageNumber = packageNumber;
	}

	/**
	 * Recupera a quantidade de pacotes existentes dentro da mídia cuja
	 * transmissão está sendo realizada.
	 * 
	 * @return - totalPackagesCount
	 */
	public int getTotalPackagesCount() {
		return totalPackagesCount;
	}

	/**
	 * Define a quantidade de pacotes existentes dentro da mídia sendo
	 * transmitida
	 * 
	 * @param totalPackagesCount
	 */
	public void setTotalPackagesCount(int totalPackagesCount) {
		this.totalPackagesCount = totalPackagesCount;
	}

	/**
	 * Recupera o tamanho máximo dos pacotes de mídias que para transmissão
	 * 
	 * @return - maxPackageSize
	 */
	public int getMaxPackageSize() {
		return maxPackageSize;
	}

	/**
	 * Define o tamanho máximo dos pacotes de mídias que serão transmitidos
	 * 
	 * @param maxPackageSize
	 */
	public void setMaxPackageSize(int maxPackageSize) {
		this.maxPackageSize = maxPackageSize;
	}

	/**
	 * Recupera o nome da rede através da qual está sendo realizada a
	 * transmissão dos dados
	 * 
	 * @return
	 */
	public String getNetwork() {
		return network;
	}

	/**
	 * Define o nome da rede sendo utilizada para transmissão.
	 * 
	 * @param newNetwork
	 */
	public void setNetwork(String newNetwork) {
		network = newNetwork;
	}
}
